/* selectSearch.js: loaded by the catalog and hierarchy view pages next to their lists; the pages
   call no function of it (a list already finds its entry as the user types its first letters). */
