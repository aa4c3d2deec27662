package trigo_content.interfaces;

import austin.enum_.gen.CatalogViewEnum;

import java.util.List;

/** A view of a container: the spec nodes an entry is shown with in a kind of screen. */
public interface ICtgView {

    /** The view's id; -1 for the container's default view. */
    int getId();

    /** The view's id, as getId. */
    int getViewId();

    String getName();

    CatalogViewEnum getViewType();

    /** The nodes shown, in their order. */
    List getNodes();

    /** Whether the nodes are shown on tabs. */
    boolean isTabView();
}
