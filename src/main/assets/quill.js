// The rich-text pages' script: shows and edits Quill deltas ({"ops":[{"insert": ..., "attributes": {...}}]})
// in a plain contenteditable block, and hands the edited delta to the app (AndroidInterface.datais).
var editor = document.getElementById('editor');
var toolbar = document.getElementById('toolbar');
var style = document.createElement('style');
style.textContent = 'body { margin: 0; font-family: sans-serif; }' +
    '#editor { padding: 8px; white-space: pre-wrap; word-wrap: break-word; min-height: 2em; outline: none; }' +
    '#editor img { max-width: 100%; } #toolbar { padding: 4px; border-bottom: 1px solid #ddd; }' +
    '#toolbar input { display: none; } #toolbar label { padding: 4px; color: #3F51B5; }';
document.head.appendChild(style);
// the toolbar: text styles and pictures (the app refuses files over 500 KB)
if (toolbar) toolbar.innerHTML = ['bold:B', 'italic:I', 'underline:U'].map(function (pair) {
    var p = pair.split(':');
    return '<button onmousedown="event.preventDefault(); format(\'' + p[0] + '\')">' + p[1] + '</button>';
}).join('') + '<label>Image <input type="file" accept="image/*" onchange="insertImage(this)"></label>';
var TAGS = {B: 'bold', STRONG: 'bold', I: 'italic', EM: 'italic', U: 'underline', S: 'strike', STRIKE: 'strike'};

function setData(delta) {
    editor.innerHTML = '';
    (delta.ops || []).forEach(function (op) {
        var a = op.attributes || {}, node;
        if (typeof op.insert === 'string') node = document.createTextNode(op.insert);
        else if (op.insert && op.insert.image) {
            node = document.createElement('img');
            node.src = op.insert.image;
        } else return;
        ['bold:b', 'italic:i', 'underline:u', 'strike:s'].forEach(function (pair) {
            var p = pair.split(':');
            if (a[p[0]]) node = wrap(document.createElement(p[1]), node);
        });
        if (a.color) {
            node = wrap(document.createElement('span'), node);
            node.style.color = a.color;
        }
        if (a.link) {
            node = wrap(document.createElement('a'), node);
            node.href = a.link;
        }
        editor.appendChild(node);
    });
}

function wrap(parent, child) {
    parent.appendChild(child);
    return parent;
}

function getData() {
    var ops = [];
    walk(editor, {}, ops);
    newline(ops);
    AndroidInterface.datais(JSON.stringify({ops: ops}));
}

// a block (a line the editor started) begins on a new line
function newline(ops) {
    var last = ops[ops.length - 1];
    if (!last || typeof last.insert !== 'string' || last.insert.slice(-1) !== '\n') ops.push({insert: '\n'});
}

function walk(node, attributes, ops) {
    Array.prototype.forEach.call(node.childNodes, function (child) {
        var a = {}, key;
        for (key in attributes) a[key] = attributes[key];
        if (child.nodeType === 3) {
            var op = {insert: child.data};
            if (Object.keys(a).length) op.attributes = a;
            ops.push(op);
        } else if (child.tagName === 'IMG') ops.push({insert: {image: child.src}});
        else if (child.tagName === 'BR') ops.push({insert: '\n'});
        else if (child.nodeType === 1) {
            if ((child.tagName === 'DIV' || child.tagName === 'P') && ops.length) newline(ops);
            if (TAGS[child.tagName]) a[TAGS[child.tagName]] = true;
            if (child.tagName === 'A') a.link = child.getAttribute('href');
            if (child.style && child.style.color) a.color = child.style.color;
            walk(child, a, ops);
        }
    });
}

function format(command) {
    document.execCommand(command);
    editor.focus();
}

function insertImage(input) {
    var file = input.files[0];
    if (!file) return;
    var reader = new FileReader();
    reader.onload = function () {
        editor.focus();
        document.execCommand('insertImage', false, reader.result);
    };
    reader.readAsDataURL(file);
    input.value = '';
}

function setFormat() {
    toolbar.style.display = toolbar.style.display === 'none' ? '' : 'none';
}
