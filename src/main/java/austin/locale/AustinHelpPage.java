package austin.locale;

/** A page of the online help, found by the help search. */
public class AustinHelpPage extends AustinPage {

    public AustinHelpPage(AustinPage page) {
        // Menu "-" reads as no menu; empty flags mean no named flag holds.
        super(page.getIntRef(), page.getKey(), page.getURL(), page.getTitle(), page.getDescription(),
            "-", "");
    }
}
