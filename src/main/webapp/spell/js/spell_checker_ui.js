/*
 * spell_checker_ui.js: the spelling dialog (spell_checker.jsp). It checks the text of the form field
 * it was opened for (window.dialogArguments, as showModalDialog passes it) word by word against the
 * lexicon chosen under "Dictionary Language". A word not in it shows under "Not In Dictionary", the
 * lexicon's nearest words under "Suggestions". Ignore / Ignore All pass over it (All: everywhere);
 * Change / Change All put in the word as edited or else the suggestion chosen. The text as checked so
 * far goes back into the field when the dialog closes (at the end, on Cancel or Escape).
 * The Options and Add to Dictionary buttons stay disabled.
 */
var spellField = null;
var spellText = "";
var spellService = null;
var wordStart = 0;  // where the word shown starts in the text
var word = null;    // the word shown, null when there is none
var ignoredWords = {};
var changedWords = {};

function BODY_onload() {
    spellField = window.dialogArguments || null;
    spellText = spellField ? spellField.value : "";
    dictCtrl_onchange();
}

function BODY_onunload() {
    if (spellField) spellField.value = spellText;
}

function BODY_onkeydown() {
    if (window.event.keyCode == 27) cancel_onclick();
}

/* Reads the lexicon chosen and checks again from the word shown (from the start at first). */
function dictCtrl_onchange() {
    var name = document.getElementById("dictCtrl").value;
    if (name == "") {
        alert("There is no dictionary to check the spelling against.");
        return;
    }
    spellService = new SpellService(name, function () {
        checkFrom(wordStart);
    });
}

/* Shows the next word from pos that the lexicon does not hold; Change All words are changed on the way. */
function checkFrom(pos) {
    var re = /[A-Za-z\u00C0-\u024F]+(?:'[A-Za-z\u00C0-\u024F]+)*/g;
    re.lastIndex = pos;
    var m;
    while ((m = re.exec(spellText)) != null) {
        var w = m[0];
        if (changedWords.hasOwnProperty(w)) {
            replaceWord(m.index, w, changedWords[w]);
            re.lastIndex = m.index + changedWords[w].length;
        } else if (!ignoredWords.hasOwnProperty(w) && !spellService.isCorrect(w)) {
            showWord(m.index, w);
            return;
        }
    }
    word = null;
    alert("The spelling check is complete.");
    window.close();
}

function showWord(start, w) {
    wordStart = start;
    word = w;
    document.getElementById("editorCtrl").value = w;
    var list = document.getElementById("suggestionsCtrl");
    list.options.length = 0;
    var words = spellService.suggest(w);
    for (var i = 0; i < words.length; i++) list.options[i] = new Option(words[i], words[i]);
    if (words.length == 0) list.options[0] = new Option("(no suggestions)", "");
    list.selectedIndex = 0;
}

function replaceWord(start, oldWord, newWord) {
    spellText = spellText.substring(0, start) + newWord + spellText.substring(start + oldWord.length);
}

/* The word to put in: the word as edited, else the suggestion chosen, else the word as it is. */
function replacement() {
    var edited = document.getElementById("editorCtrl").value;
    if (edited != word) return edited;
    var list = document.getElementById("suggestionsCtrl");
    return list.value != "" ? list.value : word;
}

function ignoreBtn_onclick() {
    if (word != null) checkFrom(wordStart + word.length);
}

function ignoreAllBtn_onclick() {
    if (word == null) return;
    ignoredWords[word] = true;
    ignoreBtn_onclick();
}

function changeBtn_onclick() {
    if (word == null) return;
    var newWord = replacement();
    replaceWord(wordStart, word, newWord);
    checkFrom(wordStart + newWord.length);
}

function changeAllBtn_onclick() {
    if (word == null) return;
    changedWords[word] = replacement();
    checkFrom(wordStart);
}

function suggestionsCtrl_ondblclick() {
    changeBtn_onclick();
}

function suggestionsCtrl_onkeydown() {
    if (window.event.keyCode == 13) changeBtn_onclick();
}

/* The word box holds one line: Enter changes the word, pasted line breaks become spaces. */
function editorCtrl_onkeydown() {
    if (window.event.keyCode != 13) return;
    window.event.preventDefault();
    changeBtn_onclick();
}

function editorCtrl_onpaste() {
    var e = window.event;
    e.preventDefault();
    document.execCommand("insertText", false, e.clipboardData.getData("text").replace(/\s+/g, " "));
}

function cancel_onclick() {
    window.close();
}
