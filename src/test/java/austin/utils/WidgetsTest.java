/*
 * Checks the stand-alone widgets: the unit-test page lists them, test_widgets.jsp creates one of a
 * given type, and renderer.jsp takes values posted to it and frees it. The id that
 * test_widgets.jsp returns in its type field is used as the widget type in every later request to
 * the renderer.
 */
package austin.utils;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The stand-alone widgets: listed, made by type, posted back to the renderer, freed. */
class WidgetsTest extends WebTest {

    @Test
    void widgetKeepsWhatIsPostedToItThroughTheRenderer() throws Exception {
        login();
        assertTrue(get("/veltero/widgets_unit_tests.jsp").body().contains("goTo('rendering/test/TabbedPaneTest')"));
        String page = post("/veltero/test_widgets.jsp", "type", "rendering/test/BasicTest", "name", "t1").body();
        // The page returns the new widget's id in its hidden type field, and later calls to
        // renderer.jsp use that id in place of the type name.
        Matcher m = Pattern.compile("name=type value='([^']*)'").matcher(page);
        assertTrue(m.find());
        String uuid = m.group(1);
        // The name gains a leading slash here, "/t1", compared with the "t1" given when the widget
        // was made.
        String rendered = post("/veltero/renderer.jsp", "type", uuid, "name", "/t1", "text", "abc", "colour", "blue").body();
        assertTrue(rendered.contains("name=text value='abc'"));
        assertTrue(rendered.contains("<option selected>blue"));
        post("/veltero/renderer.jsp", "type", uuid, "name", "/t1", "freetopwidget", "true");
        // After freetopwidget the renderer no longer shows the text field.
        assertFalse(post("/veltero/renderer.jsp", "type", uuid, "name", "/t1").body().contains("name=text"));
        // An unknown type is refused with a message naming that type.
        assertTrue(post("/veltero/test_widgets.jsp", "type", "no/such", "name", "t2").body().contains("Invalid widget type:no/such"));
    }
}
