/* DataModelSearchFormLeftNav.js: loaded by the attribute collection page after DataModelSearchForm.js;
   the page calls no function of it. */
