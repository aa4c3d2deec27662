package utils;

/** /utils/icons_list.jsp, opened from the product help popup: the icons the pages use (the images of the messages that are not buttons), each with its label. */
public final class icons_list extends buttons_list {

    public icons_list() {
        // Set in the constructor, before _jspService reads title and kinds.
        title = "Icons List";
        // The lookahead keeps out image names with BUTTON anywhere after _IMAGE_, so no image
        // field is listed on both pages.
        kinds = "[A-Z]+_IMAGE_(?!.*BUTTON).*";
    }
}
