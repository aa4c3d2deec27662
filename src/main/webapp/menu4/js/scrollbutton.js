/* scrollbutton.js: a menu taller than the window scrolls (see max-height in the menu skins), so
   menu4.js needs no scroll buttons of its own; the pages load this file with the menus. */
