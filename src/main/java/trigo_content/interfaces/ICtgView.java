package trigo_content.interfaces;

import austin.enum_.gen.CatalogViewEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import trigo_content.common.CtgTab;
import trigo_element.interfaces.IContainer;

/**
 * A view of a container: the spec nodes an entry is shown with in a kind of screen. A stored view
 * (CtgView) is made of attribute collections, each shown (V) or editable (E), and the entry screens
 * of it may show them on tabs.
 */
public interface ICtgView {

    /** The view's id; -1 for the container's default view. */
    int getId();

    /** The view's id, as getId. */
    int getViewId();

    String getName();

    /**
     * The kind of screen the view is for. toDB writes the collections for this kind.
     */
    CatalogViewEnum getViewType();

    /** The nodes shown, in their order. */
    List getNodes();

    /** Whether the nodes are shown on tabs. */
    boolean isTabView();

    /** The tabs (CtgTab) of the screen, in order. */
    List getTabs() throws Exception;

    /**
     * The container whose spec holds the nodes of getHmHolderToValue and isEditable.
     */
    IContainer getContainer();

    /** The attribute collections of the view: id (String) to AttrGroupHolder, in order. */
    HashMap getHmAttrGroupHolder();

    /** The ids (Integer) of the attribute collections of the view, in order. */
    List getListofAttrGroupIds();

    /** The nodes of the collections in the container's spec (ViewNodeHolder) to V or E, in order. */
    Map getHmHolderToValue() throws Exception;

    /** Whether an attribute may be edited in the view. */
    boolean isEditable(trigo_element.interfaces.INode node) throws Exception;

    /** A tab of the view's screen, or null. */
    CtgTab getTabById(int tabId) throws Exception;

    /** Adds a tab at the end of the view's screen (written by tabsToDB). */
    void addCtgTab(CtgTab tab) throws Exception;

    /** Writes the tabs of the view's screen as they are now, in their order. */
    void tabsToDB() throws Exception;

    /** Writes the view's collections for its kind of screen (mode 2); a new view gets its id, which is returned. */
    int toDB(int mode) throws Exception;
}
