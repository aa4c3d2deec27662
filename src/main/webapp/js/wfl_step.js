/* wfl_step.js: the steps of the workflow diagram pages. The page's define_steps() (made by
   WorkflowGuiUtils) calls define_step for each step; a step placed on the diagram is a cell of
   big_table with the attribute stepname; arrows drawn over the diagram lead from a placed step to
   the placed steps its exit values lead to. In a collaboration area's diagram (ca_id != -1) a step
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

// Shows each placed step as it is now; a step no longer in the workflow leaves the diagram.
function validate_steps_in_table()
{
    var cells = step_cells();
    for (var i = 0; i < cells.length; i++) {
        var step = find_step(cells[i].getAttribute('stepname'));
        if (step == null) {
            cells[i].removeAttribute('stepname');
            cells[i].innerHTML = '&nbsp;';
        } else cells[i].innerHTML = step_box(step);
    }
}

// Where a box is in the block holding the diagram: its centre and half sizes.
function box_at(el, holder)
{
    var r = (el.firstChild && el.firstChild.getBoundingClientRect ? el.firstChild : el).getBoundingClientRect();
    var h = holder.getBoundingClientRect();
    return {x: r.left - h.left + holder.scrollLeft + r.width / 2, y: r.top - h.top + holder.scrollTop + r.height / 2, w: r.width / 2, h: r.height / 2};
}

// The point where the line from a box's centre by (dx, dy) leaves the box.
function box_edge(b, dx, dy, sign)
{
    var t = Math.min(dx == 0 ? 1e9 : b.w / Math.abs(dx), dy == 0 ? 1e9 : b.h / Math.abs(dy));
    return {x: b.x + sign * t * dx, y: b.y + sign * t * dy};
}

function svg_el(name, attrs)
{
    var e = document.createElementNS('http://www.w3.org/2000/svg', name);
    for (var a in attrs) e.setAttribute(a, attrs[a]);
    return e;
}

// Draws an arrow from each placed step to each placed step it leads to, named by its exit values;
// the arrows lie over big_table, outside it (its HTML is the saved diagram).
function draw_connectors()
{
    var old = document.getElementById('wfl_connectors');
    if (old != null) old.parentNode.removeChild(old);
    var t = document.getElementById('big_table');
    if (t == null) return;
    var holder = t.parentNode, cells = step_cells(), at = {}, links = {}, i;
    for (i = 0; i < cells.length; i++) at[cells[i].getAttribute('stepname')] = box_at(cells[i], holder);
    for (i = 0; i < wfl_steps.length; i++) {
        var from = wfl_steps[i].name;
        for (var ev in wfl_steps[i].exits) {
            var next = wfl_steps[i].exits[ev];
            for (var j = 0; j < next.length; j++) {
                if (!at[from] || !at[next[j]] || next[j] == from) continue;
                var key = from + '\n' + next[j];
                links[key] = links[key] ? links[key] + ', ' + ev : ev;
            }
        }
    }
    holder.style.position = 'relative';
    var svg = svg_el('svg', {id: 'wfl_connectors', width: Math.max(holder.scrollWidth, t.offsetWidth), height: Math.max(holder.scrollHeight, t.offsetHeight)});
    svg.style.cssText = 'position:absolute; left:0; top:0; pointer-events:none';
    var marker = svg_el('marker', {id: 'wfl_arrow', markerWidth: 10, markerHeight: 8, refX: 9, refY: 4, orient: 'auto'});
    marker.appendChild(svg_el('path', {d: 'M0,0 L10,4 L0,8 z', fill: '#000000'}));
    svg.appendChild(svg_el('defs', {})).appendChild(marker);
    for (var k in links) {
        var ends = k.split('\n'), a = at[ends[0]], b = at[ends[1]];
        var dx = b.x - a.x, dy = b.y - a.y, len = Math.sqrt(dx * dx + dy * dy) || 1;
        // an arrow back along another is set a little aside
        var off = links[ends[1] + '\n' + ends[0]] ? 5 : 0, ox = -dy / len * off, oy = dx / len * off;
        var p = box_edge(a, dx, dy, 1), q = box_edge(b, dx, dy, -1);
        svg.appendChild(svg_el('line', {x1: p.x + ox, y1: p.y + oy, x2: q.x + ox, y2: q.y + oy, stroke: '#000000',
            'stroke-width': 1.5, 'marker-end': 'url(#wfl_arrow)'}));
        // the name stands above a flat arrow, beside a steep one (on the side it is set aside to)
        var steep = Math.abs(dy) > Math.abs(dx), side = ox > 0 || (ox == 0 && steep) ? 1 : -1;
        var label = svg_el('text', {x: p.x + (q.x - p.x) * 0.6 + ox + (steep ? side * 4 : 0), y: p.y + (q.y - p.y) * 0.6 + oy - (steep ? -3 : 3),
            'text-anchor': steep ? (side > 0 ? 'start' : 'end') : 'middle', 'font-size': 10,
            'font-family': 'Arial, sans-serif', stroke: '#ffffff', 'stroke-width': 3, 'paint-order': 'stroke'});
        label.appendChild(document.createTextNode(links[k]));
        svg.appendChild(label);
    }
    holder.appendChild(svg);
}

window.addEventListener('resize', function () { draw_connectors(); });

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
    draw_connectors();
}

// In a collaboration area's diagram: the entries of a step, in the window that opened the diagram.
function open_step_entries(name)
{
    if (typeof ca_id != 'undefined' && ca_id != -1 && window.opener && window.opener.submit_view_items_in_step) {
        window.opener.submit_view_items_in_step(name, ca_id);
        window.opener.focus();
    }
}
