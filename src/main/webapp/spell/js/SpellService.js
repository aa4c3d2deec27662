/*
 * SpellService.js: a lexicon of the spelling service for the spelling dialog. The lexicons are the
 * files <name>.lex of the folder spell/ of the data folder, one word a line, served at
 * /spell/lexicons/. new SpellService(name, ready) reads one and calls ready() once it is read.
 */
function SpellService(name, ready) {
    var service = this;
    this.words = {};
    var request = XmlHttp.create();
    request.open("GET", "/spell/lexicons/" + encodeURIComponent(name) + ".lex", true);
    request.onreadystatechange = function () {
        if (request.readyState != 4) return;
        var lines = request.status == 200 ? request.responseText.split(/\s*\n\s*/) : [];
        for (var i = 0; i < lines.length; i++) {
            if (lines[i] != "") service.words[lines[i].toLowerCase()] = lines[i];
        }
        ready();
    };
    request.send();
}

/** Whether the word is in the lexicon, in any case. */
SpellService.prototype.isCorrect = function (word) {
    return this.words.hasOwnProperty(word.toLowerCase());
};

/**
 * The words of the lexicon at most two edits (a letter put in, taken out or changed, two letters side by
 * side swapped) from the word, nearest first.
 */
SpellService.prototype.suggest = function (word) {
    var found = [];
    var w = word.toLowerCase();
    for (var key in this.words) {
        if (Math.abs(key.length - w.length) > 2) continue;
        var d = SpellService.distance(w, key);
        if (d <= 2) found.push({word: this.words[key], d: d});
    }
    found.sort(function (a, b) { return a.d - b.d || (a.word < b.word ? -1 : 1); });
    var words = [];
    for (var i = 0; i < found.length && i < 10; i++) words.push(found[i].word);
    return words;
};

/**
 * The number of edits that turn a into b: letters put in, taken out or changed; a swap of two letters
 * side by side, the commonest slip ("teh"), counts half, so that its word comes first.
 */
SpellService.distance = function (a, b) {
    var rows = [];
    for (var i = 0; i <= a.length; i++) {
        rows[i] = [i];
        for (var j = 1; j <= b.length; j++) {
            rows[i][j] = i == 0 ? j : Math.min(rows[i - 1][j] + 1, rows[i][j - 1] + 1,
                rows[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                rows[i][j] = Math.min(rows[i][j], rows[i - 2][j - 2] + 0.5);
            }
        }
    }
    return rows[a.length][b.length];
};
