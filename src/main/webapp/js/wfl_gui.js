/* wfl_gui.js: the workflow diagram: big_table, a grid whose cells hold steps (stepname) and
   transition tiles (transition). In the editor, pick a step of the toolbar or a tile of the
   library (select_object), then a cell to place it; pick an action (select_action: insert or
   delete a row or column, move a row or column, view the steps a step leads to), then a cell to
   apply it there. The diagram is saved as the HTML of big_table. */
var selected_object = null;
var selected_action = null;
var wfl_editing = false;

function grid()
{
    return document.getElementById('big_table');
}

function new_cell(row, at)
{
    var td = row.insertCell(at);
    td.className = 'wfl_cell';
    td.setAttribute('width', 90);
    td.setAttribute('height', 50);
    td.setAttribute('align', 'center');
    td.setAttribute('onclick', 'cell_click(this)');
    td.innerHTML = '&nbsp;';
    return td;
}

function build_big_table(rows, cols)
{
    var t = grid();
    while (t.rows.length > 0) t.deleteRow(0);
    for (var r = 0; r < rows; r++) {
        var row = t.insertRow(-1);
        for (var c = 0; c < cols; c++) new_cell(row, -1);
    }
    wfl_editing = true;
    set_borders(true);
}

// The palette of all tiles, in a grid of rows x cols.
function build_small_table(rows, cols)
{
    var t = document.getElementById('small_table');
    if (t == null) return;
    var n = 0;
    for (var r = 0; r < rows && n < wfl_default_transitions.length; r++) {
        var row = t.insertRow(-1);
        for (var c = 0; c < cols && n < wfl_default_transitions.length; c++) row.appendChild(transition_tile(wfl_default_transitions[n++], false));
    }
}

function mark(el, on)
{
    if (el != null) el.style.backgroundColor = on ? '#c4d8f0' : '';
}

function select_object(el)
{
    mark(selected_object, false);
    selected_object = el;
    mark(selected_object, true);
}

function select_action(el)
{
    if (selected_action != null) mark(document.getElementById(selected_action), false);
    selected_action = (selected_action == el.id) ? null : el.id;
    if (selected_action != null) mark(el, true);
}

function cell_click(td)
{
    if (!wfl_editing) {
        if (td.getAttribute('stepname') != null) open_step_entries(td.getAttribute('stepname'));
        return;
    }
    if (selected_action != null) {
        apply_action(selected_action, td);
        return;
    }
    if (selected_object == null) {
        clear_cell(td);
    } else if (selected_object.getAttribute('toolstep') != null) {
        clear_cell(td);
        td.setAttribute('stepname', selected_object.getAttribute('toolstep'));
        selected_object = null;
        validate_steps_in_table();
        place_steps_in_toolbar(true);
    } else if (selected_object.getAttribute('transition') != null) {
        clear_cell(td);
        td.setAttribute('transition', selected_object.getAttribute('transition'));
        td.innerHTML = "<font size=5>" + esc_html(selected_object.getAttribute('transition')) + "</font>";
    }
}

function clear_cell(td)
{
    var wasStep = td.getAttribute('stepname') != null;
    td.removeAttribute('stepname');
    td.removeAttribute('transition');
    td.innerHTML = '&nbsp;';
    if (wasStep) place_steps_in_toolbar(true);
}

function cell_index(td)
{
    return {row: td.parentNode.rowIndex, col: td.cellIndex};
}

function apply_action(action, td)
{
    var t = grid(), at = cell_index(td), r;
    if (action == 'ins_col') {
        for (r = 0; r < t.rows.length; r++) new_cell(t.rows[r], at.col);
    } else if (action == 'ins_row') {
        var row = t.insertRow(at.row);
        for (var c = 0; c < t.rows[at.row + 1].cells.length; c++) new_cell(row, -1);
    } else if (action == 'del_col') {
        for (r = 0; r < t.rows.length; r++) t.rows[r].deleteCell(at.col);
    } else if (action == 'del_row') {
        t.deleteRow(at.row);
    } else if (action == 'move_row_up' && at.row > 0) {
        t.rows[at.row].parentNode.insertBefore(t.rows[at.row], t.rows[at.row - 1]);
    } else if (action == 'move_row_down' && at.row < t.rows.length - 1) {
        t.rows[at.row + 1].parentNode.insertBefore(t.rows[at.row + 1], t.rows[at.row]);
    } else if (action == 'move_col_left' && at.col > 0) {
        for (r = 0; r < t.rows.length; r++) t.rows[r].insertBefore(t.rows[r].cells[at.col], t.rows[r].cells[at.col - 1]);
    } else if (action == 'move_col_right') {
        for (r = 0; r < t.rows.length; r++) {
            if (at.col < t.rows[r].cells.length - 1) t.rows[r].insertBefore(t.rows[r].cells[at.col + 1], t.rows[r].cells[at.col]);
        }
    } else if (action == 'view_linked') {
        view_linked(td.getAttribute('stepname'));
    }
    place_steps_in_toolbar(true);
}

// Marks the steps a step leads to by any exit value.
function view_linked(name)
{
    var step = find_step(name), cells = step_cells(), next = {};
    if (step == null) return;
    for (var ev in step.exits) for (var i = 0; i < step.exits[ev].length; i++) next[step.exits[ev][i]] = true;
    for (var j = 0; j < cells.length; j++) mark(cells[j], next[cells[j].getAttribute('stepname')] == true);
}

function set_borders(on)
{
    var tds = grid().getElementsByTagName('td');
    for (var i = 0; i < tds.length; i++) {
        tds[i].style.border = on ? '1px dotted #999999' : '';
        tds[i].style.backgroundColor = '';
    }
}

// The diagram as it is shown: without the editing grid.
function action_view_final_res()
{
    set_borders(false);
    wfl_editing = false;
}

// Back to editing a diagram shown or read as saved.
function action_view_final_res_reset()
{
    set_borders(true);
    wfl_editing = true;
}
