/* colAreaItems.js: loaded by the collaboration console and the left pane next to the collaboration
   area menus (menu.jsp) and web actions; the pages call no function of it. */
