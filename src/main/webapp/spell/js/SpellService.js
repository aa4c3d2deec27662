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

/** The words of the lexicon at most two edits (a letter put in, taken out or changed) from the word, nearest first. */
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

/** The number of letters to put in, take out or change to turn a into b. */
SpellService.distance = function (a, b) {
    var row = [];
    for (var j = 0; j <= b.length; j++) row[j] = j;
    for (var i = 1; i <= a.length; i++) {
        var diag = row[0];
        row[0] = i;
        for (j = 1; j <= b.length; j++) {
            var up = row[j];
            row[j] = Math.min(row[j] + 1, row[j - 1] + 1, diag + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            diag = up;
        }
    }
    return row[b.length];
};
