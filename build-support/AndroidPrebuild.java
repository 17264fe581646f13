/*
 * Prepares an Android app for a Maven build by turning AAR dependencies, resource trees and two
 * third-party jars into class files, generated R sources, a compiled resource APK and test key
 * stores. `main` parses `key=value` arguments, fills the shared static paths (`basedir`, `build`,
 * `androidDir`, `genDir`, `appPackage`) that every helper reads, and then runs the steps in a
 * fixed order, because later steps consume files written by earlier ones. For example, the aapt
 * run writes `R.txt`, and `writeLibraryR` reads it. Expensive outputs are rebuilt only when
 * missing or older than their inputs, using file modification times, so repeated builds mostly
 * skip work. External tools run as child processes, and any failure ends the JVM with exit status
 * 1.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.*;

/**
 * Android pre-build step for a plain Maven build (no Gradle, no Android SDK).
 * Started by exec-maven-plugin in the generate-sources phase as a single-file Java program:
 *
 *   java build-support/AndroidPrebuild.java key=value ...
 *
 * keys: basedir, build (= project.build.directory), package (app package), androidAll (android-all jar),
 *       kae (kotlin-android-extensions compiler-plugin jar), framework (framework-res.apk, optional)
 *
 * What it does, in order:
 *  1. explodes every AAR that maven-dependency-plugin copied to build/aars/all (all scopes) and build/aars/main
 *     (compile+runtime scope) into build/android/aar/NAME;
 *  2. puts each AAR's classes.jar and libs/*.jar contents into build/classes (main) or build/test-classes
 *     (test-only AARs such as androidx.test:monitor) so that Maven's compile/test class paths see them;
 *  3. copies the AAR res/ trees to build/android/res/NAME, rewriting what aapt (v1) cannot read:
 *     aapt2-only {@code <macro>} definitions and {@code @macro/} references, {@code <id name=.../>},
 *     {@code <dimen>30%</dimen>} fractions and {@code format=} on redeclared {@code android:} attributes
 *     inside declare-styleable; declares every {@code @+id} up front (aapt v1 rejects forward {@code @id} refs);
 *  4. builds build/android/framework-supplement.apk: a package "android" (id 0x01) that declares the framework
 *     resources the AARs use but Debian's API-29 framework-res.apk lacks (android:attr/lStar,
 *     android:color/system_accent1_0, ...), with the ids read from android-all's android.R classes;
 *  5. runs aapt once: app res first, then every AAR res dir as an overlay; writes R.java for the app package,
 *     R.txt and build/android/resources.ap_ (binary resource APK for Robolectric);
 *  6. writes R.java for every AAR package that has an R.txt, with the AAR's own symbol names and the final ids;
 *  7. writes com/android/tools/test_config.properties for Robolectric (binary resources mode);
 *  8. relocates the kotlin-android-extensions plugin jar (built for kotlin-compiler-embeddable, whose IntelliJ
 *     classes live in org.jetbrains.kotlin.com.intellij) back to com.intellij so that kotlin-maven-plugin,
 *     which runs the unshaded kotlin-compiler, can load it;
 *  9. makes a self-signed TLS key store and trust store (keytool), once, for every host in stubs/hosts;
 * 10. rewrites the Glide 3 jar (built against the old support library) to androidx and puts it in build/classes.
 */
public class AndroidPrebuild {

    /**
     * Set once in main before any helper runs; frameworkNames, buildSupplement, writeLibraryR and
     * makeTlsStores resolve their outputs against these, so calling them earlier would fail.
     */
    static Path basedir, build, androidDir, genDir;
    static String appPackage;
    /**
     * The AAPT environment variable overrides the aapt executable; otherwise the name is looked up
     * on the PATH.
     */
    static String aapt = System.getenv().getOrDefault("AAPT", "aapt");
    /**
     * Enabled with -Dprebuild.verbose=true; run then logs every command line before starting it.
     */
    static boolean verbose = Boolean.getBoolean("prebuild.verbose");

    public static void main(String[] argv) throws Exception {
        // Each argument is split at its first '=', so a value may itself contain '=':
        // "basedir=/a=b" gives key basedir and value "/a=b". A repeated key keeps its last value.
        Map<String, String> a = new HashMap<>();
        for (String s : argv) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        long t0 = System.nanoTime();
        // Made absolute and normalized so that the paths handed to aapt, keytool and the
        // properties file do not depend on the working directory.
        basedir = Paths.get(a.get("basedir")).toAbsolutePath().normalize();
        build = Paths.get(a.get("build")).toAbsolutePath().normalize();
        appPackage = a.get("package");
        // Only framework has a default; the other keys are required by the lookups that follow.
        Path framework = Paths.get(a.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk"));
        Path androidAll = Paths.get(a.get("androidAll"));
        androidDir = build.resolve("android");
        genDir = build.resolve("generated-sources/android-r");
        Files.createDirectories(androidDir);

        // fail exits the JVM, so no later step runs without the framework apk.
        if (!Files.isRegularFile(framework)) {
            fail(framework + " is missing: run build-support/setup.sh (apt-get install aapt android-framework-res)");
        }

        // 1 + 2: AARs
        Set<String> mainAars = listAars(build.resolve("aars/main"));
        // A name counts as main when the same file name appears in aars/main; the sorted sets make
        // extraction and overlay order the same on every build.
        Set<String> allAars = listAars(build.resolve("aars/all"));
        List<Lib> libs = new ArrayList<>();
        for (String name : allAars) {
            Lib lib = new Lib();
            lib.name = name;
            lib.main = mainAars.contains(name);
            lib.dir = androidDir.resolve("aar").resolve(name);
            // explode returns at once when its stamp is newer than the AAR, so an unchanged AAR is
            // not unpacked again.
            explode(build.resolve("aars/all").resolve(name + ".aar"), lib.dir);
            Path manifest = lib.dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Only the first package attribute in the manifest text is taken; without one
                // lib.pkg stays null, and step 6 then skips the library.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                if (m.find()) lib.pkg = m.group(1);
            }
            libs.add(lib);
        }
        // Counts only class files actually written in this run, so an up-to-date rebuild can
        // report 0.
        int classFiles = 0;
        for (Lib lib : libs) {
            // Test-only AARs go to test-classes, so they reach only the test class path.
            Path dest = build.resolve(lib.main ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(lib.dir.resolve("classes.jar"))) jars.add(lib.dir.resolve("classes.jar"));
            if (Files.isDirectory(lib.dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(lib.dir.resolve("libs"))) {
                    // The libs jars are sorted, so when two jars carry the same entry, the later
                    // file name consistently overwrites the earlier one.
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) classFiles += unzipClasses(jar, dest);
        }
        log("AARs: " + libs.size() + " (" + mainAars.size() + " main), " + classFiles + " class files extracted");

        // 3: resources
        List<Lib> resLibs = libs.stream().filter(l -> l.main && Files.isDirectory(l.dir.resolve("res")))
                .collect(Collectors.toList());
        // Macros are gathered from every main AAR before any file is rewritten, because a macro
        // defined in one library may be used in another. A name defined twice keeps the definition
        // found last.
        Map<String, String> macros = new HashMap<>();
        Pattern macroDef = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        for (Lib lib : resLibs) {
            for (Path f : files(lib.dir.resolve("res"))) {
                // Only files in values folders (values, values-v21, ...) are searched for macro
                // definitions.
                if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                    Matcher m = macroDef.matcher(read(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
        // Sorted, so the list of missing framework resources and the generated supplement come out
        // in a stable order.
        Set<String> androidRefs = new TreeSet<>(); // "type/name" of framework resources used
        Path fixedRoot = androidDir.resolve("res");
        // Rebuilt from scratch on each run, so resources of an AAR that was removed do not remain
        // as an overlay.
        deleteTree(fixedRoot);
        for (Lib lib : resLibs) {
            Path src = lib.dir.resolve("res");
            Path dst = fixedRoot.resolve(lib.name);
            for (Path f : files(src)) {
                // Mirrors the AAR layout, e.g. aar/NAME/res/layout/a.xml becomes
                // res/NAME/layout/a.xml.
                Path out = dst.resolve(src.relativize(f).toString());
                Files.createDirectories(out.getParent());
                if (f.toString().endsWith(".xml")) {
                    // Macro references are inlined in every XML file, but the values-only rewrites
                    // apply only to files under values folders.
                    String text = fixXml(read(f), macros, f.getParent().getFileName().toString().startsWith("values"));
                    // References are collected from the rewritten text, so framework resources
                    // that appear only through an inlined macro are still counted.
                    collectAndroidRefs(text, androidRefs);
                    Files.write(out, text.getBytes(StandardCharsets.UTF_8));
                } else {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Only libraries with a res folder get fixedRes; the others keep null and are never
            // passed to aapt.
            lib.fixedRes = dst;
        }
        // App resources are scanned for framework references but are not rewritten; aapt reads
        // them in place.
        Path appRes = basedir.resolve("src/main/res");
        for (Path f : files(appRes)) {
            if (f.toString().endsWith(".xml")) collectAndroidRefs(read(f), androidRefs);
        }
        // aapt (v1) rejects a reference @id/x that comes before the @+id/x declaring it (aapt2 accepts it):
        // declare every @+id of every layout/menu/... up front in an extra values file.
        Set<String> ids = new TreeSet<>();
        // Dots are allowed because id names such as a.b occur in resource files.
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        List<Path> resRoots = new ArrayList<>(List.of(appRes));
        for (Lib lib : resLibs) resRoots.add(lib.fixedRes);
        for (Path root : resRoots) {
            for (Path f : files(root)) {
                // Only non-values XML files are scanned: layouts, menus, navigation graphs and the
                // like.
                if (f.toString().endsWith(".xml") && !f.getParent().getFileName().toString().startsWith("values")) {
                    Matcher m = plusId.matcher(read(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        // Lives under fixedRoot, so it is deleted and rewritten together with the rewritten AAR
        // resources.
        Path idsRes = fixedRoot.resolve("_declared-ids");
        Files.createDirectories(idsRes.resolve("values"));
        // The ids {button, title} give one resources element with two item lines; an empty set
        // still writes a valid empty resources element.
        Files.writeString(idsRes.resolve("values/ids.xml"), ids.stream()
                .map(id -> "  <item type=\"id\" name=\"" + id + "\"/>\n")
                .collect(Collectors.joining("", "<resources>\n", "</resources>\n")));
        log("resources: " + resLibs.size() + " AAR res dirs, " + macros.size() + " macros inlined");

        // 4: framework supplement
        Set<String> fw = frameworkNames(framework);
        // Anything referenced as android:type/name that the framework apk does not define must
        // come from the supplement, or aapt fails to link.
        List<String> missing = androidRefs.stream().filter(r -> !fw.contains(r)).collect(Collectors.toList());
        Path supplement = null;
        // Without missing resources no supplement is built, supplement stays null, and aapt gets
        // only the framework apk as -I.
        if (!missing.isEmpty()) {
            supplement = buildSupplement(missing, androidAll);
        }

        // 5: aapt
        deleteTree(genDir);
        Files.createDirectories(genDir);
        Path apk = androidDir.resolve("resources.ap_");
        // -m writes R.java into package folders under -J, and --auto-add-overlay lets the overlay
        // directories add resources that the app does not declare.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors",
                "-M", basedir.resolve("src/main/AndroidManifest.xml").toString()));
        // the supplement must come before framework-res.apk: aapt merges the two "android" packages and takes the
        // entry count of the first; in the other order android:lStar's attribute format is not found and values
        // such as android:lStar="50" are stored as colours instead of floats
        if (supplement != null) cmd.addAll(List.of("-I", supplement.toString()));
        cmd.addAll(List.of("-I", framework.toString()));
        cmd.addAll(List.of("-S", appRes.toString()));
        // The first -S is the app; each later -S is an overlay, and the AAR dirs follow the sorted
        // library names.
        for (Lib lib : resLibs) cmd.addAll(List.of("-S", lib.fixedRes.toString()));
        // The declared-ids directory comes last, so its ids are added as overlay entries after all
        // layouts are known.
        cmd.addAll(List.of("-S", idsRes.toString()));
        if (Files.isDirectory(basedir.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", basedir.resolve("src/main/assets").toString()));
        }
        // --output-text-symbols writes R.txt into androidDir, which step 6 reads as the source of
        // final ids.
        cmd.addAll(List.of("-J", genDir.toString(), "-F", apk.toString(),
                "--output-text-symbols", androidDir.toString()));
        run(cmd, true);
        // the app keeps its own Manifest class (src/main/java): drop the one aapt writes for <permission>
        Files.deleteIfExists(genDir.resolve(appPackage.replace('.', '/')).resolve("Manifest.java"));

        // 6: library R classes
        Map<String, String> symbols = readSymbols(androidDir.resolve("R.txt"));
        int rClasses = 0;
        for (Lib lib : libs) {
            Path rtxt = lib.dir.resolve("R.txt");
            // A library is skipped if it is test-only, has no package, shares the app's package
            // (whose R.java aapt already wrote) or has no usable R.txt.
            if (!lib.main || lib.pkg == null || lib.pkg.equals(appPackage) || !Files.exists(rtxt) || Files.size(rtxt) == 0) {
                continue;
            }
            writeLibraryR(lib, rtxt, symbols);
            rClasses++;
        }
        log("aapt: " + apk + ", R.java for " + appPackage + " and " + rClasses + " AAR packages");

        // 7: Robolectric build-system config
        Path cfg = build.resolve("generated-test-resources/android/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", basedir.resolve("src/main/AndroidManifest.xml").toString());
        p.setProperty("android_resource_apk", apk.toString());
        p.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg)) {
            p.store(w, "written by build-support/AndroidPrebuild.java");
        }

        // 8: kotlin-android-extensions relocation
        if (a.containsKey("kae")) {
            Path in = Paths.get(a.get("kae"));
            Path out = androidDir.resolve("kotlin-android-extensions-unshaded.jar");
            // The relocated jar is rebuilt only when it is missing or older than the input jar.
            if (!Files.exists(out) || Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) < 0) {
                // Both forms are needed: class files name types with slashes, while string
                // constants and service files use dots.
                int n = relocate(in, out, new byte[][] {FROM_SLASH, FROM_DOT}, new byte[][] {TO_SLASH, TO_DOT});
                log("relocated " + n + " classes of " + in.getFileName() + " -> " + out);
            }
        }

        // 9: TLS material for the backend replacement
        makeTlsStores(build.resolve("test-tls"));

        // 10: Glide 3 refers to android.support.v4.app.*: the same classes live in androidx.fragment.app
        if (a.containsKey("glide")) {
            Path in = Paths.get(a.get("glide"));
            Path out = androidDir.resolve("glide-androidx.jar");
            if (!Files.exists(out) || Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) < 0) {
                // Only the relocation is skipped when the jar is up to date. The unzip below
                // always runs, but unzipClasses skips entries whose size and time are unchanged.
                relocate(in, out, SUPPORT_FROM, SUPPORT_TO);
            }
            unzipClasses(out, build.resolve("classes"));
        }

        log(String.format("done in %.1f s", (System.nanoTime() - t0) / 1e9));
    }

    /**
     * Per-AAR state: its base file name, its manifest package (or null), whether it is in
     * compile/runtime scope, where it was unpacked and where its rewritten res tree went.
     */
    static class Lib {
        String name, pkg;
        boolean main;
        Path dir, fixedRes;
    }

    // ---------------------------------------------------------------- AARs

    static Set<String> listAars(Path dir) throws IOException {
        // A missing folder yields an empty set, e.g. when no dependency of a scope is an AAR.
        Set<String> s = new TreeSet<>();
        if (!Files.isDirectory(dir)) return s;
        try (Stream<Path> st = Files.list(dir)) {
            st.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".aar"))
                    .forEach(n -> s.add(n.substring(0, n.length() - 4)));
        }
        return s;
    }

    static void explode(Path aar, Path dir) throws IOException {
        Path stamp = dir.resolve(".exploded");
        // The stamp must be at least as new as the AAR; since it is created after extraction, a
        // fresh unpack always passes this test on the next run.
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) {
            return;
        }
        // Wiped first, so files that a newer AAR version no longer contains do not survive.
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // normalize() followed by startsWith rejects entries such as "../x" that would
                // land outside the target folder.
                if (!out.startsWith(dir)) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Created only after every entry is written, so an interrupted extraction leaves no stamp
        // and is redone next time.
        Files.createFile(stamp);
    }

    /** Copies class files and Java resources of a jar into dest; keeps the entry times; skips unchanged files. */
    static int unzipClasses(Path jar, Path dest) throws IOException {
        // Returns only the number of class files written; resources that were copied and entries
        // that were skipped are not counted.
        int n = 0;
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                String name = e.getName();
                // The jar manifest and signature files such as META-INF/X.RSA are skipped; the
                // regex matches only files directly under META-INF.
                if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF")
                        || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                Path out = dest.resolve(name).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + name);
                // Works together with the setLastModifiedTime call below: once a file carries the
                // entry's time and size, the same jar on a later run skips it.
                if (Files.exists(out) && Files.size(out) == e.getSize()
                        && Files.getLastModifiedTime(out).toMillis() == e.getTime()) {
                    continue; // unchanged since the last build
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                Files.setLastModifiedTime(out, FileTime.fromMillis(e.getTime()));
                // Counted after a successful copy, so the total reflects what was actually
                // written.
                if (name.endsWith(".class")) n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- resources

    static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro name=\"[^\"]+\">.*?</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches values such as "30%" or "-5.5%p"; plain dimensions like "4dp" do not match.
     */
    static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b.*?</declare-styleable>", Pattern.DOTALL);
    /**
     * format may appear before or after name; either way group 2 holds the android: name.
     */
    static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr( format=\"[^\"]*\")? name=\"(android:[^\"]+)\"( format=\"[^\"]*\")?\\s*/>");

    static String fixXml(String text, Map<String, String> macros, boolean values) {
        // aapt2 macros: inline the value at every use, drop the definitions
        for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
            Matcher m = MACRO_REF.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String v = macros.get(m.group(1));
                // An unknown macro throws, which aborts the whole program instead of passing a
                // reference to aapt that it cannot read.
                if (v == null) throw new IllegalStateException("unknown macro " + m.group(1));
                // quoteReplacement keeps any '$' or '\' in a macro value literal instead of
                // treating it as a group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(v));
            }
            m.appendTail(sb);
            text = sb.toString();
        }
        // Non-values files only need macro inlining; the definition, id, dimen and styleable
        // rewrites apply to values files.
        if (!values) return text;
        text = MACRO_DEF.matcher(text).replaceAll("");
        // aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
        text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // aapt2 accepts a fraction as <dimen>, aapt (v1) wants an <item> with format="fraction"
        text = DIMEN_FRACTION.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // aapt (v1) treats <attr name="android:x" format="..."/> inside a styleable as a redefinition
        Matcher m = STYLEABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Only attrs inside a declare-styleable block are changed; e.g. <attr
            // name="android:text" format="string"/> becomes <attr name="android:text"/>. Attrs
            // outside such a block keep their format.
            String block = ANDROID_ATTR_FORMAT.matcher(m.group()).replaceAll("<attr name=\"$2\"/>");
            m.appendReplacement(sb, Matcher.quoteReplacement(block));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static final Pattern ANDROID_REF = Pattern.compile("[@?]android:([a-z]+)/([A-Za-z0-9_.]+)");
    /**
     * Catches attributes set in XML (android:foo="...") and style items (name="android:foo").
     * "xmlns:android" does not match, because there is no whitespace directly before its
     * "android:".
     */
    static final Pattern ANDROID_ATTR_USE = Pattern.compile("(?:name=\"android:|\\sandroid:)([A-Za-z_][A-Za-z0-9_]*)");

    static void collectAndroidRefs(String text, Set<String> out) {
        Matcher m = ANDROID_REF.matcher(text);
        while (m.find()) out.add(m.group(1) + "/" + m.group(2));
        m = ANDROID_ATTR_USE.matcher(text);
        while (m.find()) out.add("attr/" + m.group(1));
    }

    /** "type/name" of every resource in the framework-res.apk given to aapt -I. */
    static Set<String> frameworkNames(Path framework) throws Exception {
        // The parsed names are cached in a text file and regenerated only when the file is missing
        // or older than the framework apk, so aapt dump runs once per framework file.
        Path cache = androidDir.resolve("framework-names.txt");
        if (!Files.exists(cache) || Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(framework)) < 0) {
            String dump = run(List.of(aapt, "dump", "resources", framework.toString()), false);
            // Picks "type/name" out of each "spec resource 0x... android:type/name:" line of the
            // dump.
            Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+):").matcher(dump);
            Set<String> names = new TreeSet<>();
            while (m.find()) names.add(m.group(1));
            Files.write(cache, names);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    /**
     * Gives specific attrs a narrow format; every other missing attr gets the broad catch-all
     * format below.
     */
    static final Map<String, String> ATTR_FORMATS = Map.of("lStar", "float");

    /** A package "android" (id 0x01) holding the framework resources that the API-29 framework-res.apk lacks. */
    static Path buildSupplement(List<String> missing, Path androidAll) throws Exception {
        Path dir = androidDir.resolve("framework-supplement");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        StringBuilder pub = new StringBuilder("<resources>\n");
        StringBuilder val = new StringBuilder("<resources>\n");
        List<String> added = new ArrayList<>(), unknown = new ArrayList<>();
        // The null parent makes the loader search only the android-all jar, not this program's
        // class path, and forName(..., false, ...) avoids running static initializers.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
            for (String ref : missing) {
                String type = ref.substring(0, ref.indexOf('/')), name = ref.substring(ref.indexOf('/') + 1);
                Integer id = null;
                try {
                    // R field names use '_' where resource names use '.', so a style "Theme.Foo"
                    // is looked up as R$style.Theme_Foo.
                    Field f = Class.forName("android.R$" + type, false, cl).getField(name.replace('.', '_'));
                    // An instance field leaves id null, so the resource is reported as unknown
                    // instead of added.
                    if (Modifier.isStatic(f.getModifiers())) id = f.getInt(null);
                } catch (ClassNotFoundException | NoSuchFieldException e) {
                    // not a public framework resource
                }
                if (id == null) {
                    unknown.add(ref);
                    continue;
                }
                // public.xml pins each resource to the id android-all uses; %08x pads it to eight
                // hex digits, e.g. 16842752 prints as 0x01010000.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                // Each type gets a minimal placeholder definition, so aapt has a value to compile
                // next to the pinned id.
                switch (type) {
                    case "attr":
                        val.append(String.format("  <attr name=\"%s\" format=\"%s\"/>\n", name,
                                ATTR_FORMATS.getOrDefault(name,
                                        "reference|string|integer|boolean|color|float|dimension|fraction")));
                        break;
                    case "color": val.append(String.format("  <color name=\"%s\">#00000000</color>\n", name)); break;
                    case "dimen": val.append(String.format("  <dimen name=\"%s\">0dp</dimen>\n", name)); break;
                    case "string": val.append(String.format("  <string name=\"%s\"></string>\n", name)); break;
                    case "integer": val.append(String.format("  <integer name=\"%s\">0</integer>\n", name)); break;
                    case "bool": val.append(String.format("  <bool name=\"%s\">false</bool>\n", name)); break;
                    case "style": val.append(String.format("  <style name=\"%s\"/>\n", name)); break;
                    default: val.append(String.format("  <item type=\"%s\" name=\"%s\">@null</item>\n", type, name));
                }
                added.add(ref);
            }
        }
        pub.append("</resources>\n");
        val.append("</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub);
        Files.writeString(dir.resolve("res/values/values.xml"), val);
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = androidDir.resolve("framework-supplement.apk");
        run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), true);
        // Up to eight added names are listed; beyond that only the first is shown.
        log("framework supplement: " + added.size() + " resources newer than framework-res.apk"
                + (added.size() <= 8 ? " " + added : " (" + added.get(0) + " ...)")
                + (unknown.isEmpty() ? "" : "; not public, left out: " + unknown));
        return apk;
    }

    // ---------------------------------------------------------------- R classes

    /** "type name" -> value ("0x7f010001" or "{ 0x..., 0x... }") from an aapt R.txt. */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) m.put(p[1] + " " + p[2], p[3]);
        }
        return m;
    }

    static void writeLibraryR(Lib lib, Path rtxt, Map<String, String> symbols) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        List<String> missing = new ArrayList<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            // The library's own R.txt supplies the symbol names, but each value comes from the
            // app's merged R.txt, so library code sees the ids the final APK uses.
            String value = symbols.get(p[1] + " " + p[2]);
            if (value == null) {
                missing.add(p[1] + "/" + p[2]);
                continue;
            }
            // The TreeMap orders the nested classes alphabetically, so the generated source is
            // stable between builds.
            StringBuilder sb = byType.computeIfAbsent(p[1], k -> new StringBuilder());
            // Styleable arrays are declared int[]; every other symbol is a plain int.
            if (p[0].equals("int[]")) {
                sb.append("    public static int[] ").append(p[2]).append(" = ").append(value).append(";\n");
            } else {
                sb.append("    public static int ").append(p[2]).append(" = ").append(value).append(";\n");
            }
        }
        StringBuilder src = new StringBuilder("/* generated by build-support/AndroidPrebuild.java */\npackage ")
                .append(lib.pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet()) {
            src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        src.append("}\n");
        // The package becomes a folder path, e.g. androidx.core gives androidx/core/R.java under
        // genDir.
        Path out = genDir.resolve(lib.pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src);
        // Symbols without a final id are left out of R.java and only warned about; library code
        // that uses them fails to compile.
        if (!missing.isEmpty()) {
            log("WARNING " + lib.pkg + ": " + missing.size() + " R.txt symbols have no resource, e.g. " + missing.get(0));
        }
    }

    // ---------------------------------------------------------------- kotlin-android-extensions

    static final byte[] FROM_SLASH = "org/jetbrains/kotlin/com/intellij/".getBytes(StandardCharsets.US_ASCII);
    static final byte[] TO_SLASH = "com/intellij/".getBytes(StandardCharsets.US_ASCII);
    static final byte[] FROM_DOT = "org.jetbrains.kotlin.com.intellij.".getBytes(StandardCharsets.US_ASCII);
    static final byte[] TO_DOT = "com.intellij.".getBytes(StandardCharsets.US_ASCII);

    static final byte[][] SUPPORT_FROM = {"android/support/v4/app/".getBytes(StandardCharsets.US_ASCII)};
    static final byte[][] SUPPORT_TO = {"androidx/fragment/app/".getBytes(StandardCharsets.US_ASCII)};

    static int relocate(Path in, Path out, byte[][] from, byte[][] to) throws IOException {
        int n = 0;
        // Output goes to a temporary sibling and is moved into place at the end, so a failed run
        // never leaves a partial jar that the mtime check would accept.
        Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(in)));
             ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // Reads the current entry to its end; the next getNextEntry call moves on to the
                // following entry.
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    data = relocateClass(data, from, to);
                    n++;
                } else if (e.getName().startsWith("META-INF/services/")) {
                    // Service files list class names as text, so a plain byte replacement of the
                    // dot form rewrites them.
                    for (int k = 0; k < from.length; k++) data = replace(data, from[k], to[k]);
                }
                // A fresh entry carries over only the name and time, so ZipOutputStream computes
                // the sizes and CRC for the rewritten bytes.
                ZipEntry o = new ZipEntry(e.getName());
                o.setTime(e.getTime());
                zout.putNextEntry(o);
                zout.write(data);
                zout.closeEntry();
            }
        }
        Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
        return n;
    }

    /** Rewrites the CONSTANT_Utf8 entries of a class file; everything after the constant pool is copied as is. */
    static byte[] relocateClass(byte[] b, byte[][] from, byte[][] to) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());       // magic
        out.writeShort(in.readUnsignedShort()); // minor
        out.writeShort(in.readUnsignedShort()); // major
        // The count is one more than the number of entries, because pool indices start at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Only Utf8 entries carry names and descriptors; after replacement the length
                // prefix is rewritten, since the string usually gets shorter.
                case 1: { // Utf8
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    for (int k = 0; k < from.length; k++) s = replace(s, from[k], to[k]);
                    out.writeShort(s.length);
                    out.write(s);
                    break;
                }
                // These tags (Integer, Float, field/method/interface-method refs, NameAndType,
                // Dynamic, InvokeDynamic) each have a four-byte body.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and Double entries occupy two pool slots, so the index skips one.
                    i++;
                    break;
                // Class, String, MethodType, Module and Package entries hold a single two-byte
                // index.
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                // MethodHandle entries hold a one-byte reference kind followed by a two-byte
                // index.
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // The number and order of pool entries stay the same, so every index in the rest of the
        // class remains valid and can be copied byte for byte.
        out.write(in.readAllBytes());
        out.flush();
        return bos.toByteArray();
    }

    /**
     * Replaces non-overlapping matches from left to right and returns the input array itself when
     * nothing matches. For example, "org/jetbrains/kotlin/com/intellij/psi/X" becomes
     * "com/intellij/psi/X".
     */
    static byte[] replace(byte[] s, byte[] from, byte[] to) {
        ByteArrayOutputStream o = null;
        int last = 0;
        outer:
        for (int i = 0; i <= s.length - from.length; i++) {
            for (int j = 0; j < from.length; j++) if (s[i + j] != from[j]) continue outer;
            if (o == null) o = new ByteArrayOutputStream(s.length);
            o.write(s, last, i - last);
            o.write(to, 0, to.length);
            last = i + from.length;
            // Resumes the search right after the match; the loop's i++ brings i to last.
            i = last - 1;
        }
        if (o == null) return s;
        o.write(s, last, s.length - last);
        return o.toByteArray();
    }

    // ---------------------------------------------------------------- TLS test material

    static void makeTlsStores(Path dir) throws Exception {
        Path server = dir.resolve("server.p12"), trust = dir.resolve("truststore.p12"), cert = dir.resolve("server.crt");
        // The stores are rebuilt when either is missing or when server.p12 is not newer than
        // stubs/hosts, so editing the hosts file forces a new certificate.
        if (Files.exists(server) && Files.exists(trust)
                && Files.getLastModifiedTime(server).compareTo(Files.getLastModifiedTime(basedir.resolve("stubs/hosts"))) > 0) return;
        deleteTree(dir);
        Files.createDirectories(dir);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String san = Files.readAllLines(basedir.resolve("stubs/hosts")).stream()
                .map(l -> l.replaceAll("#.*", "").trim().split("\\s+")).filter(p -> p.length > 1)
                .map(p -> "dns:" + p[1]).distinct().collect(Collectors.joining(",")) + ",ip:127.0.0.1";
        // keytool is taken from the running JDK's java.home, so it does not depend on the PATH.
        run(List.of(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-ext", "SAN=" + san,
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", server.toString(),
                "-storepass", "changeit", "-keypass", "changeit"), true);
        // The certificate is exported in PEM form and imported alone into a separate trust store,
        // which then holds only this certificate.
        run(List.of(keytool, "-exportcert", "-rfc", "-alias", "server", "-keystore", server.toString(),
                "-storepass", "changeit", "-file", cert.toString()), true);
        run(List.of(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", trust.toString(), "-storepass", "changeit"), true);
        log("TLS: " + server + ", " + trust);
    }

    // ---------------------------------------------------------------- helpers

    static String run(List<String> cmd, boolean echoOnError) throws Exception {
        if (verbose) log("$ " + String.join(" ", cmd));
        // stderr is merged into stdout and read fully before waitFor, so the child cannot block on
        // a full output pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            // Callers that expect large output, such as the framework dump, pass false to avoid
            // printing it on failure.
            if (echoOnError) System.err.println(out);
            fail("command failed (" + rc + "): " + String.join(" ", cmd));
        }
        return out;
    }

    static List<Path> files(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // Only regular files are returned, in sorted order, which keeps overlay contents and
            // id lists the same between builds.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parent directories, which Files.delete
            // requires.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void log(String s) {
        System.out.println("[android-prebuild] " + s);
    }

    static void fail(String s) {
        System.err.println("[android-prebuild] ERROR " + s);
        // Exits immediately with status 1, so callers never continue after fail.
        System.exit(1);
    }
}
