/*
 * Checks company-wide administration pages as the administrator: switching the company being
 * worked on, saving the company's locales and the calendar events it records, and serving the
 * organization explorer's scripts. Each test logs in and then judges the pages only by the
 * messages and marked form values they return.
 */
package austin.users;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The company worked on, its locales and the events of its calendar; the organization explorer's scripts. */
class CompanyTest extends UsersWebTest {

    @Test
    void theAdministratorSwitchesTheCompanyWorkedOn() throws Exception {
        login();
        assertTrue(post("/administration/adm_eff_company.jsp", "doit", "chg_eff", "req_eff_company_code", "acme").body()
            .contains("Effective company has been set correctly to [Acme]"));
        // An unknown company code is refused with a message rather than switching.
        assertTrue(post("/administration/adm_eff_company.jsp", "doit", "chg_eff", "req_eff_company_code", "none").body()
            .contains("Effective company could not be set correctly."));
    }

    @Test
    void companyLocalesAndCalendarEventsAreKept() throws Exception {
        login();
        // company_locales is posted twice, once for each of the two locales kept, and the page
        // then shows fr_FR as selected.
        String attrs = post("/administration/company_attributes.jsp", "doit", "submit_changes", "company_locales", "en_US",
            "company_locales", "fr_FR").body();
        assertTrue(attrs.contains("Attributes Saved Successfully"));
        assertTrue(attrs.contains("value='fr_FR' selected"));
        // After the save the ROLE_ADDED event comes back checked, which shows the selection was
        // stored.
        String cal = post("/administration/cal_company_preference.jsp", "doit", "submit_pref", "sec_events", "ROLE_ADDED").body();
        assertTrue(cal.contains("Events Selection Successfully Saved"));
        assertTrue(cal.contains("value=ROLE_ADDED checked"));
    }

    @Test
    void theOrganizationExplorerScriptsAreServed() throws Exception {
        login();
        // Both scripts are plain JavaScript served from JSP pages, and each explorer type takes
        // its prototype from the catalog explorer types.
        assertTrue(get("/js/organizationExplorer.jsp").body().contains("OrganizationExplorer.prototype = new CatalogExplorer();"));
        assertTrue(get("/js/organizationExplorerNode.jsp").body().contains("OrgNode.prototype = new CatNode();"));
    }
}
