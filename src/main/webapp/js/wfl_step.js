/* wfl_step.js: the steps of the workflow diagram pages. The page's define_steps() (made by
   WorkflowGuiUtils) calls define_step for each step; a step placed on the diagram is a cell of
   big_table with the attribute stepname. In a collaboration area's diagram (ca_id != -1) a step
   shows how many entries it holds and opens them in the window that opened the diagram. */
var wfl_steps = new Array();

function define_step(name, type, count, exits)
{
    wfl_steps[wfl_steps.length] = {name: name, type: type, count: count, exits: exits};
}

function find_step(name)
{
    for (var i = 0; i < wfl_steps.length; i++) if (wfl_steps[i].name == name) return wfl_steps[i];
    return null;
}

function esc_html(s)
{
    return ('' + s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/'/g, '&#39;');
}

function step_box(step)
{
    var s = "<div class='wfl_step wfl_step_" + step.type.toLowerCase() + "'><b>" + esc_html(step.name) + "</b><br><font size=1>"
        + esc_html(step.type) + "</font>";
    if (step.count >= 0) s += "<br><font size=1>" + step.count + " entries</font>";
    return s + "</div>";
}

function step_cells()
{
    var cells = new Array();
    var t = document.getElementById('big_table');
    if (t == null) return cells;
    var tds = t.getElementsByTagName('td');
    for (var i = 0; i < tds.length; i++) if (tds[i].getAttribute('stepname') != null) cells[cells.length] = tds[i];
    return cells;
}

// Shows each placed step as it is now; a step no longer in the workflow is struck out.
function validate_steps_in_table()
{
    var cells = step_cells();
    for (var i = 0; i < cells.length; i++) {
        var step = find_step(cells[i].getAttribute('stepname'));
        if (step == null) cells[i].innerHTML = "<div class='wfl_step'><s>" + esc_html(cells[i].getAttribute('stepname')) + "</s></div>";
        else cells[i].innerHTML = step_box(step);
    }
}

function is_placed(name)
{
    var cells = step_cells();
    for (var i = 0; i < cells.length; i++) if (cells[i].getAttribute('stepname') == name) return true;
    return false;
}

// Lists the steps not on the diagram; in the editor a step listed can be picked to place it.
function place_steps_in_toolbar(editable)
{
    var row = document.getElementById('available_steps_row');
    if (row == null) return;
    while (row.cells.length > 0) row.deleteCell(0);
    for (var i = 0; i < wfl_steps.length; i++) {
        if (is_placed(wfl_steps[i].name)) continue;
        var td = row.insertCell(-1);
        td.innerHTML = step_box(wfl_steps[i]);
        td.setAttribute('toolstep', wfl_steps[i].name);
        if (editable) {
            td.className = 'action_class';
            td.onclick = function () { select_object(this); };
        }
    }
}

// In a collaboration area's diagram: the entries of a step, in the window that opened the diagram.
function open_step_entries(name)
{
    if (typeof ca_id != 'undefined' && ca_id != -1 && window.opener && window.opener.submit_view_items_in_step) {
        window.opener.submit_view_items_in_step(name, ca_id);
        window.opener.focus();
    }
}
