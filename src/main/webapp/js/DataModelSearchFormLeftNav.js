/* DataModelSearchFormLeftNav.js: loaded by the left pane (ctg_left_nav_pane) with the other module scripts; the left pane calls none of its functions. */
