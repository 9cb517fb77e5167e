#!/usr/bin/env python3
"""Rebuild src/main/assets/databases/bibleDB.db, the sample Bible the app opens via SQLiteAssetHelper.

Needs Debian packages: apt-get install -y bible-kjv sword-text-web diatheke bibledit-data
(bible-kjv pulls in bible-kjv-text). Chapters: Genesis 1, Psalms 23, John 1, John 3.
  kjv_english  KJV from bible-kjv-text, printed by `bible`
  niv_english  World English Bible (public domain; stands in for the copyrighted NIV),
               SWORD module engWEB2015eb from sword-text-web, printed by `diatheke`
  greek        SBL Greek New Testament (CC BY 4.0) from bibledit-data; John only, since
               Debian serves no Greek Old Testament
verseid is the verse's position in the full 31,102-verse KJV Bible (Genesis 1:1 = 1), the same
in every table. Book titles come from Constants.allBooks (English, and Greek for `greek`).
"""
import json, os, re, sqlite3, subprocess
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src/main/assets/databases/bibleDB.db")
CONSTANTS = os.path.join(ROOT, "src/main/java/com/pelvatro/dataModels/Constants.java")
SBLGNT = "/usr/share/bibledit/sources/sblgnt/sblgnt.xml"
CHAPTERS = [(1, 1), (19, 23), (43, 1), (43, 3)]  # (book code in Constants.allBooks, chapter)
GREEK_BOOKS = {43}  # books the Greek source has (New Testament only)
# (English book, chapter, verse) -> [(English book of the reference, "chapter:verses")]
CROSS_REFS = [
    ("Genesis", 1, 1, [("John", "1:1-3")]),
    ("John", 1, 1, [("Genesis", "1:1")]),
    ("John", 1, 3, [("Genesis", "1:1")]),
    ("John", 1, 14, [("John", "3:16")]),
    ("John", 3, 16, [("John", "1:14")]),
]

# Same definitions as Config.tableCreationSql, Config.BIBLE_VERSION_CREATE_TABLE_SQL and
# BibleDatabase.getInstance.
VERSION_TABLE = """CREATE TABLE `%s` (
`verseid` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
`versenum` INTEGER NOT NULL,
`chapternum` INTEGER NOT NULL,
`book` VARCHAR(30) NOT NULL,
`verse` TEXT,
`audio1Url` TEXT,
`audio2Url` TEXT,
`bookMarkColor` CHAR(2) NULL DEFAULT '',
`bookMarkCode` VARCHAR(255) NULL DEFAULT '',
`titles` TEXT)"""
SCHEMA = [VERSION_TABLE % t for t in ("niv_english", "kjv_english", "greek")] + [
    """CREATE TABLE `bible_versions` (
`_id`INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
`title` TEXT(50) NOT NULL DEFAULT '',
`table_name` TEXT(50) NOT NULL UNIQUE,
`is_in_built` INTEGER NOT NULL DEFAULT 0,
`is_local_lang` INTEGER NOT NULL DEFAULT 0,
`is_english_prefered` INTEGER NOT NULL DEFAULT 0
)""",
    """CREATE TABLE `cross_references`(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
book TEXT NOT NULL,chapternum INTEGER NOT NULL,versenum INTEGER NOT NULL,reference TEXT NOT NULL)""",
    "CREATE TABLE android_metadata (locale TEXT)",
]


def run(*cmd):
    return subprocess.run(cmd, check=True, capture_output=True, text=True).stdout


def books():
    """{code: (English title, Greek title)} from Constants.allBooks."""
    with open(CONSTANTS, encoding="utf-8") as f:
        found = re.findall(r'new Book\((\d+), "([^"]*)", "([^"]*)"', f.read())
    return {int(code): (eng, grc) for code, eng, grc in found}


def kjv():
    """{(book code, chapter, verse): (verseid, text)} for the whole KJV, one line a verse."""
    verses, code, last = {}, 0, None
    lines = run("bible", "-f", "Gen1:1-Rev22:21").splitlines()
    for verseid, line in enumerate(lines, 1):
        abbrev, ch, v, text = re.match(r"([1-3]?[A-Za-z]+)(\d+):(\d+) (.*)", line).groups()
        if abbrev != last:
            code, last = code + 1, abbrev
        verses[(code, int(ch), int(v))] = (verseid, text.strip())
    assert len(verses) == 31102 and code == 66, "unexpected output from bible"
    return verses


def web(book, chapter):
    """{verse: text} of one WEB chapter (OSIS markup stripped)."""
    out = run("diatheke", "-b", "engWEB2015eb", "-f", "OSIS", "-k", "%s %d" % (book, chapter))
    verses = {}
    for line in out.splitlines():
        m = re.search(r"%s %d:(\d+): (.*)$" % (re.escape(book), chapter), line)
        if m:  # a Psalm heading may stand before the reference; it is dropped
            t = m.group(2).replace("</w><w", "</w> <w")
            t = re.sub(r"(?<=\w)<w", " <w", t)  # the module lacks a space in a few places
            t = re.sub(r"<[^>]*>", " ", re.sub(r"</?w>", "", t))
            verses[int(m.group(1))] = " ".join(t.split())
    return verses


def sblgnt():
    """{"John 3:16": text} for the whole SBLGNT, apparatus marks removed."""
    verses, key = {}, None
    for el in ET.parse(SBLGNT).getroot().iter():
        if el.tag == "verse-number":
            key = el.get("id")
            verses[key] = ""
        elif el.tag in ("prefix", "w", "suffix") and key:
            verses[key] += el.text or ""
    return {k: " ".join(re.sub("[\u2e00-\u2e05]", "", t).split()) for k, t in verses.items()}


def main():
    titles, kjv_text, greek_text = books(), kjv(), sblgnt()
    rows = {"kjv_english": [], "niv_english": [], "greek": []}
    for code, ch in CHAPTERS:
        eng, grc = titles[code]
        web_text = web(eng, ch)
        numbers = sorted(v for (c, cc, v) in kjv_text if (c, cc) == (code, ch))
        assert sorted(web_text) == numbers, "WEB and KJV verse numbers differ in %s %d" % (eng, ch)
        for v in numbers:
            verseid, text = kjv_text[(code, ch, v)]
            rows["kjv_english"].append((verseid, v, ch, eng, text))
            rows["niv_english"].append((verseid, v, ch, eng, web_text[v]))
            if code in GREEK_BOOKS:
                rows["greek"].append((verseid, v, ch, grc, greek_text["%s %d:%d" % (eng, ch, v)]))

    if os.path.exists(OUT):
        os.remove(OUT)
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    db = sqlite3.connect(OUT)
    db.execute("PRAGMA page_size = 1024")  # small pages keep the file small
    for sql in SCHEMA:
        db.execute(sql)
    for table, data in rows.items():
        db.executemany("INSERT INTO %s (verseid,versenum,chapternum,book,verse,audio1Url,audio2Url,"
                       "bookMarkColor,bookMarkCode,titles) VALUES (?,?,?,?,?,'','','','','')" % table, data)
    db.executemany("INSERT INTO bible_versions (title,table_name,is_in_built,is_local_lang,"
                   "is_english_prefered) VALUES (?,?,1,?,?)",
                   [("NIV", "niv_english", 0, 1), ("KJV", "kjv_english", 0, 0), ("TWI", "greek", 1, 0)])
    db.executemany("INSERT INTO cross_references (book,chapternum,versenum,reference) VALUES (?,?,?,?)",
                   [(b, c, v, json.dumps([{"book": rb, "quotation": q} for rb, q in refs], ensure_ascii=False))
                    for b, c, v, refs in CROSS_REFS])
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    db.execute("PRAGMA user_version = 1")  # BibleDbHelper opens version 1
    db.commit()
    db.execute("VACUUM")
    db.close()
    print("wrote %s: %s" % (OUT, ", ".join("%s %d" % (t, len(r)) for t, r in rows.items())))


if __name__ == "__main__":
    main()
