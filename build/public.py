#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource of src/main/res that a holder in
com.ixneren.photosuite.colors numbers is pinned to that number, so the holder, the generated R and
the resource table agree (aapt takes no public entry for the support AARs' own resources).
Run after adding resources:  python3 build/public.py"""
import glob, os, re

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
holders = {"ColorResources": "color", "DimenResIds": "dimen", "Layout": "layout", "Menu2": "menu",
           "Raw": "raw", "StringIds": "string", "ViewIds": "id"}
numbers = {}
for holder, kind in holders.items():
    src = open(os.path.join(base, "src/main/java/com/ixneren/photosuite/colors", holder + ".java")).read()
    for name, value in re.findall(r"\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", src):
        numbers[(kind, name)] = int(value, 0)

exists = set()
for res in [os.path.join(base, "src/main/res")]:
    for path in glob.glob(os.path.join(res, "*", "*")):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        if path.endswith("public.xml"):
            continue
        if folder == "values":
            text = open(path, encoding="utf-8").read()
            for tag, name in re.findall(r"<(string|color|dimen|item type=\"id\")\s[^>]*?name=\"([\w.]+)\"", text):
                exists.add(("id" if tag.startswith("item") else tag, name))
            for name in re.findall(r"<item\s+name=\"([\w.]+)\"\s+type=\"id\"", text):
                exists.add(("id", name))
        else:
            exists.add((folder, os.path.basename(path).split(".")[0]))
            if path.endswith(".xml"):
                for name in re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()):
                    exists.add(("id", name))

seen, lines = set(), []
for (kind, name), value in sorted(numbers.items(), key=lambda e: e[1]):
    if (kind, name) in exists and value not in seen:
        seen.add(value)
        if kind == "id":
            # aapt takes a public id only when it is declared as a resource, not just by @+id.
            lines.append('    <item type="id" name="%s" />' % name)
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
with open(os.path.join(base, "src/main/res/values/public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by build/public.py from the holders in'
              ' com.ixneren.photosuite.colors. -->\n<resources>\n' + "\n".join(lines) + "\n</resources>\n")
print(len(lines), "resources pinned")
