#!/usr/bin/env python3
"""Android part of the Maven build, run in generate-sources.

1. Unpacks the classes of every AAR that Maven copied to target/aars/{main,test}
   into target/classes or target/test-classes (Maven puts no AAR on a class path).
2. Rewrites each AAR's res/ into a form that Debian's aapt (v1, API 29 framework) reads.
3. Runs aapt over the app's res/ (first, so it wins) and the libraries' res/, which writes
   the app's R, the text symbols and target/resources.ap_ (resources and assets).
4. Writes each library package's R from its own R.txt, with the ids aapt gave.
5. Writes the Robolectric test config that points at the resources and the manifest.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.valrevio.cloudpn'
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for name in jars:
            with zipfile.ZipFile(z.open(name)) as jar:
                for entry in jar.namelist():
                    if entry.endswith('.class'):
                        jar.extract(entry, dest)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    # core's android:lStar is not in the API 29 framework: a local attr keeps the styleable field
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
    return text


def copy_res(src, dest, macros):
    for folder in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)', folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            out = os.path.join(dest, folder, name)
            if not name.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'@macro/([\w.]+)', lambda mm: macros.get(mm.group(1), mm.group(0)), text)
            if folder.startswith('values'):
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = rewrite_values(text)
            else:
                text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
                if folder.startswith('layout'):
                    text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.strip().split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_library_r(package, lib_symbols, app_symbols, out_root):
    lines = ['package %s;' % package, '', 'public final class R {']
    by_type = {}
    for (rtype, name), (jtype, value) in lib_symbols.items():
        by_type.setdefault(rtype, []).append((name, jtype, app_symbols.get((rtype, name), (jtype, value))[1]))
    for rtype in sorted(by_type):
        lines.append('    public static final class %s {' % rtype)
        for name, jtype, value in sorted(by_type[rtype]):
            lines.append('        public static %s %s = %s;' % (jtype, name, value))
        lines.append('    }')
    lines.append('}')
    folder = os.path.join(out_root, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    libraries = []
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(target, 'aars', scope)
        if not os.path.isdir(folder):
            continue
        for name in sorted(os.listdir(folder)):
            aar = os.path.join(folder, name)
            if scope == 'test' and os.path.exists(os.path.join(target, 'aars', 'main', name)):
                continue
            unpack_classes(aar, os.path.join(target, classes))
            if scope == 'main':
                libraries.append(aar)

    work = os.path.join(target, 'aar-res')
    shutil.rmtree(work, ignore_errors=True)
    macros, res_dirs, lib_r = {}, [], []
    for aar in libraries:
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n.startswith('res/values') and n.endswith('.xml'):
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode('utf-8')):
                        macros[m.group(1)] = m.group(2)
    for aar in libraries:
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(work, 'unpacked', name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(unpacked)
        package = re.search(r'package="([^"]+)"', open(os.path.join(unpacked, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
        if os.path.isdir(os.path.join(unpacked, 'res')):
            dest = os.path.join(work, 'res', name)
            copy_res(os.path.join(unpacked, 'res'), dest, macros)
            res_dirs.append(dest)
        if os.path.isfile(os.path.join(unpacked, 'R.txt')):
            lib_r.append((package, os.path.join(unpacked, 'R.txt')))

    r_out = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    symbols_dir = os.path.join(target, 'r-symbols')
    os.makedirs(symbols_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', r_out, '--output-text-symbols', symbols_dir,
            '-F', os.path.join(target, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    app_symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    for package, path in lib_r:
        if package != PACKAGE:
            write_library_r(package, read_symbols(path), app_symbols, r_out)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_custom_package=%s\n' % PACKAGE)


main()
