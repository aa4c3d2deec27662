/*
 * Builds stand-alone widgets by type path and keeps them per instance, which is one session. The
 * type-to-factory map is static and shared by every instance; the static block fills it, and
 * register can add or replace entries at any time. getNewStandAloneWidget looks up the factory,
 * builds the widget and keeps it under its own UUID. The widget is found again only by that UUID
 * together with its name, until freeStandAloneWidget drops it.
 */
package trigo_rendering.common;

import austin.context.AustinContext;
import austin.web.webactions.gen.ModifyItemInDataEntryScreenWA;
import austin.web.webactions.gen.ModifyItemsInDataEntryScreenWA;
import austin.web.webactions.gen.SearchCatalogInDataEntryScreenWA;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import trigo_content.view.CategoryDataEntryScreen;
import trigo_content.view.ItemDataEntryScreen;
import trigo_rendering.interfaces.IStandAloneWidget;
import trigo_rendering.test.BasicTestWidget;
import trigo_rendering.test.TabbedPaneTestWidget;

/**
 * The stand-alone widgets of a session. A widget type is a path ("rendering/test/BasicTest") with
 * a factory; an area registers its types with {@code RenderingMgr.register(type, factory)}.
 */
public class RenderingMgr {

    /** Makes the widgets of a type. */
    public interface WidgetFactory {
        /**
         * The factory receives the type, so one factory can serve several paths, as the loops
         * below do.
         */
        IStandAloneWidget newWidget(AustinContext ctx, String type, String name) throws Exception;
    }

    /**
     * Registering a path again replaces its factory. Access is guarded by the class lock.
     */
    private static final Map<String, WidgetFactory> types = new LinkedHashMap<String, WidgetFactory>();

    static {
        register("rendering/test/BasicTest", new WidgetFactory() {
            public IStandAloneWidget newWidget(AustinContext ctx, String type, String name) {
                return new BasicTestWidget(ctx, type, name, false);
            }
        });
        register("rendering/test/DetachableBasicTest", new WidgetFactory() {
            public IStandAloneWidget newWidget(AustinContext ctx, String type, String name) {
                // This type differs from BasicTest only in the last constructor argument.
                return new BasicTestWidget(ctx, type, name, true);
            }
        });
        register("content/CategoryDataEntryScreen", new WidgetFactory() {
            public IStandAloneWidget newWidget(AustinContext ctx, String type, String name) {
                return new trigo_content.view.CategoryDataEntryScreen(ctx, type, name);
            }
        });
        register("content/ItemDataEntryScreen", new WidgetFactory() {
            public IStandAloneWidget newWidget(AustinContext ctx, String type, String name) {
                return new trigo_content.view.ItemDataEntryScreen(ctx, type, name);
            }
        });
        register("content/ItemWorkflowStepScreen", new WidgetFactory() {
            public IStandAloneWidget newWidget(AustinContext ctx, String type, String name) {
                return new trigo_workflow.view.ItemWorkflowStepScreen(ctx, type, name);
            }
        });
        register("rendering/test/TabbedPaneTest", new WidgetFactory() {
            public IStandAloneWidget newWidget(AustinContext ctx, String type, String name) {
                return new TabbedPaneTestWidget(ctx, type, name);
            }
        });
        // the data entry types of the widget test page, each the screen its name names on the first catalog (README)
        for (String t : new String[] {"SingleEntryTest", "ItemSingleEditBreakDown", "StandAloneItemEditTest"}) {
            // The lambdas fit because WidgetFactory has a single abstract method. Each captures
            // the data entry action it opens with; the loop variable only builds the path.
            register("content/test/" + t, (ctx, type, name) -> ItemDataEntryScreen.onFirstCatalog(ctx, type, name,
                ModifyItemInDataEntryScreenWA.DOIT));
        }
        for (String t : new String[] {"ItemDataEntryWidgetTest", "ItemMultiEditBreakDown"}) {
            register("content/test/" + t, (ctx, type, name) -> ItemDataEntryScreen.onFirstCatalog(ctx, type, name,
                ModifyItemsInDataEntryScreenWA.DOIT));
        }
        register("content/test/SearchItemTest", (ctx, type, name) -> ItemDataEntryScreen.onFirstCatalog(ctx, type, name,
            SearchCatalogInDataEntryScreenWA.DOIT));
        // The method reference needs onFirstCatalog to take (ctx, type, name) and return a widget.
        register("content/test/SearchCategoryTest", CategoryDataEntryScreen::onFirstCatalog);
    }

    /**
     * Being static and synchronized, this holds the lock on RenderingMgr.class.
     */
    public static synchronized void register(String type, WidgetFactory factory) {
        types.put(type, factory);
    }

    private final AustinContext ctx;
    private final Map<String, IStandAloneWidget> widgets = new LinkedHashMap<String, IStandAloneWidget>();

    public RenderingMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** A new widget of the type, kept in the session; null when there is no such type. */
    public synchronized IStandAloneWidget getNewStandAloneWidget(HttpServletRequest request, String type, String name, int subMenu)
            throws Exception {
        WidgetFactory f;
        // The instance methods lock only the instance, so reading the static map takes the same
        // class lock register uses.
        synchronized (RenderingMgr.class) {
            f = types.get(type);
        }
        // An unknown type returns null and stores nothing.
        if (f == null) return null;
        IStandAloneWidget w = f.newWidget(ctx, type, name);
        // A widget whose UUID is already kept replaces the earlier one.
        widgets.put(w.getUUID(), w);
        return w;
    }

    /** The session's widget of the id and name, or null. */
    public synchronized IStandAloneWidget getExistingStandAloneWidget(HttpServletRequest request, String uuid, String name,
            int subMenu) {
        IStandAloneWidget w = uuid == null ? null : widgets.get(uuid);
        // A matching UUID with a different name still gives null.
        return w != null && w.getName().equals(name) ? w : null;
    }

    /** Drops a widget from the session. */
    public synchronized void freeStandAloneWidget(IStandAloneWidget widget) {
        // Removing an id that is not kept changes nothing.
        widgets.remove(widget.getUUID());
    }
}
