/* wfl_transitions.js: the transitions of the workflow diagram: tiles of lines and arrows placed in
   the cells between the steps. The library offers the default tiles; a tile can be edited, flipped,
   kept as a custom tile, or (a custom one) deleted. */
var wfl_default_transitions = ['\u2192', '\u2190', '\u2191', '\u2193', '\u2500', '\u2502', '\u250c', '\u2510', '\u2514', '\u2518',
    '\u251c', '\u2524', '\u252c', '\u2534', '\u253c'];
var wfl_flip_h = {'\u2192': '\u2190', '\u2190': '\u2192', '\u250c': '\u2510', '\u2510': '\u250c', '\u2514': '\u2518', '\u2518': '\u2514',
    '\u251c': '\u2524', '\u2524': '\u251c'};
var wfl_flip_v = {'\u2191': '\u2193', '\u2193': '\u2191', '\u250c': '\u2514', '\u2514': '\u250c', '\u2510': '\u2518', '\u2518': '\u2510',
    '\u252c': '\u2534', '\u2534': '\u252c'};

function transition_tile(text, custom)
{
    var td = document.createElement('td');
    td.className = 'action_class';
    td.setAttribute('transition', text);
    if (custom) td.setAttribute('custom', 'true');
    td.innerHTML = "<font size=4>" + esc_html(text) + "</font>";
    td.onclick = function () { select_object(this); };
    return td;
}

function build_transitions()
{
    var t = document.getElementById('default_transitions_table');
    if (t == null) return;
    var row = t.insertRow(-1);
    for (var i = 0; i < 8; i++) row.appendChild(transition_tile(wfl_default_transitions[i], false));
}

function selected_transition()
{
    if (selected_object == null || selected_object.getAttribute('transition') == null) {
        alert('Select a transition first.');
        return null;
    }
    return selected_object;
}

function set_transition(td, text)
{
    td.setAttribute('transition', text);
    td.innerHTML = "<font size=4>" + esc_html(text) + "</font>";
}

function action_edit_transition()
{
    var td = selected_transition();
    if (td == null) return;
    var text = prompt('Characters of the transition:', td.getAttribute('transition'));
    if (text != null && text != '') set_transition(td, text);
}

function action_save_transition()
{
    var td = selected_transition();
    if (td == null) return;
    var row = document.getElementById('user_def_transitions_row');
    if (row != null) row.appendChild(transition_tile(td.getAttribute('transition'), true));
}

function flip(map)
{
    var td = selected_transition();
    if (td == null) return;
    var s = td.getAttribute('transition'), r = '';
    for (var i = 0; i < s.length; i++) r += map[s.charAt(i)] ? map[s.charAt(i)] : s.charAt(i);
    set_transition(td, r);
}

function action_flip_horizontal() { flip(wfl_flip_h); }
function action_flip_vertical() { flip(wfl_flip_v); }

function action_delete_transition()
{
    var td = selected_transition();
    if (td == null) return;
    if (td.getAttribute('custom') != 'true') {
        alert('Only a custom transition can be deleted.');
        return;
    }
    td.parentNode.removeChild(td);
    selected_object = null;
}
