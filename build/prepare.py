#!/usr/bin/env python3
"""Build step (generate-sources): puts the library AARs' classes on the class path, compiles the app's and the
libraries' resources with Debian's aapt, writes an R class for the app and for each library package, and patches the
Kotlin Android Extensions plugin. Usage: prepare.py <build dir> <app package>"""
import os, re, shutil, subprocess, sys, zipfile

T, PKG = sys.argv[1], sys.argv[2]
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
FIRST = ["qmui", "BaseRecyclerViewAdapterHelper", "pictureselector", "cropper", "glide", "material", "appcompat"]


def unpack(kind, classes, skip=()):
    """Unzips each AAR of aars/<kind> once; returns {name: folder}."""
    out = {}
    src = os.path.join(T, "aars", kind)
    for f in sorted(os.listdir(src)) if os.path.isdir(src) else []:
        name = re.sub(r"-[0-9v][^-]*(-[^-]+)?\.aar$", "", f)
        if f in skip:
            continue
        d = os.path.join(T, "aar", f[:-4])
        if not os.path.isdir(d):
            zipfile.ZipFile(os.path.join(src, f)).extractall(d)
            jars = [os.path.join(d, "classes.jar")] + [os.path.join(d, "libs", j) for j in os.listdir(os.path.join(d, "libs"))] if os.path.isdir(os.path.join(d, "libs")) else [os.path.join(d, "classes.jar")]
            for j in jars:
                if os.path.exists(j):
                    with zipfile.ZipFile(j) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        out[name] = d
    return out


def fixed_res(name, d):
    """A copy of a library's res/ with what aapt v1 can't read mended."""
    res = os.path.join(d, "res")
    out = os.path.join(T, "libres", name)
    if os.path.isdir(out) or not os.path.isdir(res):
        return out if os.path.isdir(out) else None
    shutil.copytree(res, out)
    for base, _, files in os.walk(out):
        for f in files:
            p = os.path.join(base, f)
            if not f.endswith(".xml"):
                continue
            s = open(p, encoding="utf-8").read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'<attr ([^>]*)format="[^"]*"([^>]*name="android:)', r"<attr \1\2", t)
            t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", t)
            if "/layout" in base:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, "w", encoding="utf-8").write(t)
    return out


def symbols(path):
    """R.txt → {(type, name): (javatype, value)}"""
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(pkg, names, app, folder):
    lines = ["package %s;" % pkg, "", "public final class R {"]
    by_type = {}
    for (typ, name), (jt, _) in names.items():
        by_type.setdefault(typ, []).append((name, jt))
    for typ in sorted(by_type):
        lines.append("  public static final class %s {" % typ)
        for name, jt in sorted(by_type[typ]):
            v = app.get((typ, name))
            if jt == "int[]":
                val = v[1] if v and v[0] == "int[]" else "{ }"
                lines.append("    public static int[] %s = %s;" % (name, val))
            else:
                val = v[1] if v and v[0] == "int" else "0"
                lines.append("    public static int %s = %s;" % (name, val))
        lines.append("  }")
    lines.append("}")
    p = os.path.join(folder, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    classes = os.path.join(T, "classes")
    gen = os.path.join(T, "generated-sources", "aapt")
    os.makedirs(classes, exist_ok=True)
    libs = unpack("main", classes)
    unpack("test", os.path.join(T, "test-classes"), set(os.listdir(os.path.join(T, "aars", "main"))))
    order = [n for f in FIRST for n in libs if n == f] + [n for n in sorted(libs) if n not in FIRST]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src/main/res")]
    for n in order:
        r = fixed_res(n, libs[n])
        if r:
            cmd += ["-S", r]
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd += ["--custom-package", PKG, "--output-text-symbols", T, "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    app = symbols(os.path.join(T, "R.txt"))
    for n in order:
        rtxt = os.path.join(libs[n], "R.txt")
        manifest = os.path.join(libs[n], "AndroidManifest.xml")
        if not (os.path.exists(rtxt) and os.path.getsize(rtxt) and os.path.exists(manifest)):
            continue
        pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        if pkg != PKG:
            write_r(pkg, symbols(rtxt), app, gen)
    kae = os.path.join(T, "kae")
    patched = os.path.join(kae, "kae-patched.jar")
    if not os.path.exists(patched):
        jar = [f for f in os.listdir(kae) if f.startswith("kotlin-android-extensions-")][0]
        compiler = [f for f in os.listdir(kae) if f.startswith("kotlin-compiler-")][0]
        subprocess.run(["java", "-cp", os.path.join(kae, compiler), os.path.join(ROOT, "build/PatchKae.java"),
                        os.path.join(kae, jar), patched], check=True)


main()
