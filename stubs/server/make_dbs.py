#!/usr/bin/env python3
"""Builds the resorts databases from stubs/server/data/resorts.json (run from anywhere).

  src/main/assets/resorts.db   the app's first copy: dbVersion 1, resorts with since_db <= 1
  stubs/server/data/resorts.db the server's copy:    dbVersion = highest since_db, all resorts
"""
import json, os, re, sqlite3

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))


def build(path, version, resorts):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        INSERT INTO android_metadata VALUES ('en_US');
        CREATE TABLE dbVersion (dbVersion INTEGER);
        CREATE TABLE areas (number INTEGER, name TEXT, symbols TEXT, search_string TEXT,
                            ots_id INTEGER, ad_unit TEXT, lat REAL, lon REAL);
        PRAGMA user_version = 1;
    """)
    db.execute("INSERT INTO dbVersion VALUES (?)", (version,))
    for r in resorts:
        if r["since_db"] <= version:
            words = re.sub(r"[^0-9a-z]+", " ", (r["areaname"] + " " + r["state"]).lower()).split()
            db.execute("INSERT INTO areas VALUES (?,?,?,?,?,?,?,?)",
                       (r["id"], r["areaname"], r["state"], " ".join(words), int(r["ots_resort_id"]),
                        r["resort_tag"], float(r["latitude"]), float(r["longitude"])))
    db.commit()
    db.execute("VACUUM")
    db.close()


with open(os.path.join(HERE, "data", "resorts.json"), encoding="utf-8") as f:
    resorts = json.load(f)
build(os.path.join(ROOT, "src", "main", "assets", "resorts.db"), 1, resorts)
build(os.path.join(HERE, "data", "resorts.db"), max(r["since_db"] for r in resorts), resorts)
