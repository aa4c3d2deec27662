/* DataModelSearchForm.js: loaded by the attribute collection page next to the attribute picker
   (AttributePicker.js holds its search form for specs and attributes); the page calls no function of it. */
