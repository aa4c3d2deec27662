/*
 * Tests Alerts.matches. The pipe-separated parameters of a CATEGORY_TREE_MAP_DELETED event are
 * named in events.xml order, and a condition holds only if all of its name=value pairs match.
 */
package austin.alerts;

import austin.event.Alerts;
import austin.event.EventXML;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** An alert's condition tests the event's parameters by the names events.xml gives them. */
class AlertConditionTest {

    @Test
    void everyPairOfTheConditionMustHold() {
        int deleted = EventXML.getEventId("CATEGORY_TREE_MAP_DELETED");
        String params = "Colors|Shades|12|34";
        assertTrue(Alerts.matches("", deleted, params));
        // dst_name names the second value and src_id the third. The empty condition above matches
        // anything, while role_name, which is not a parameter of this event, fails.
        assertTrue(Alerts.matches("dst_name=Shades|src_id=12", deleted, params));
        assertFalse(Alerts.matches("dst_name=Shades|src_id=13", deleted, params));
        assertFalse(Alerts.matches("role_name=Colors", deleted, params));
    }
}
