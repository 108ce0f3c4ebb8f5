// Build step run by gmavenplus at generate-sources (see pom.xml):
// 1. unpacks every resolved AAR and puts its classes.jar (and libs/*.jar) on the class paths;
// 2. runs Debian's aapt over src/main/res and the AARs' res/: R for com.prirevio.chat and com.prirevio.core,
//    a slim R per AAR package, and target/resources.ap_ for Robolectric;
// 3. sets the source roots: src/main/java, stubs/sdk, the R classes and Glide's generated sources;
// 4. relocates the kotlin-android-extensions compiler plugin to the unshaded compiler's packages.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def appPackage = 'com.prirevio.chat'
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

// ---- 1. AARs -------------------------------------------------------------------------------------------
def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs() } else { out.parentFile.mkdirs(); out.bytes = zf.getInputStream(e).bytes }
        }
    }
}
def fixRes = { File res ->
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def orig = text
        if (f.parentFile.name.startsWith('values')) {
            text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            text = text.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
            text = text.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
        } else {
            text = text.replace('"@id/', '"@+id/')
        }
        if (text != orig) f.setText(text, 'UTF-8')
    }
}
// AARs built against the old support library (SmartRefreshLayout, io.github.scwang90) get their class references moved to AndroidX
def support = [
        'android/support/annotation/'                   : 'androidx/annotation/',
        'android/support/v4/view/ViewPager'             : 'androidx/viewpager/widget/ViewPager',
        'android/support/v4/view/'                      : 'androidx/core/view/',
        'android/support/v4/app/'                       : 'androidx/fragment/app/',
        'android/support/v4/content/'                   : 'androidx/core/content/',
        'android/support/v4/widget/'                    : 'androidx/core/widget/',
        'android/support/design/widget/AppBarLayout'    : 'com/google/android/material/appbar/AppBarLayout',
        'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
        'android/support/v7/widget/RecyclerView'        : 'androidx/recyclerview/widget/RecyclerView']
def jetifier = new Remapper() {
    String map(String name) {
        def hit = support.find { name.startsWith(it.key) }
        hit ? hit.value + name.substring(hit.key.length()) : name
    }
}
def remapJar = { File jar, Remapper remapper, File out ->
    def entries = [:]
    new ZipFile(jar).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            if (e.directory) return
            def bytes = zf.getInputStream(e).bytes
            if (e.name.endsWith('.class')) {
                def cw = new ClassWriter(0)
                new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                bytes = cw.toByteArray()
            }
            entries[e.name] = bytes
        }
    }
    new ZipOutputStream(new FileOutputStream(out)).withCloseable { zos ->
        entries.each { name, bytes -> zos.putNextEntry(new ZipEntry(name)); zos.write(bytes); zos.closeEntry() }
    }
}
def aars = []
def artifacts = new LinkedHashSet()
project.artifacts.each { a ->
    if (a.type != 'aar') { artifacts << a; return }
    def dir = new File(target, "aars/${a.groupId}_${a.artifactId}_${a.version}")
    def marker = new File(dir, '.unpacked')
    if (!marker.exists()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        def res = new File(dir, 'res')
        if (res.exists()) fixRes(res)
        def classes = new File(dir, 'classes.jar')
        if (a.groupId == 'io.github.scwang90') remapJar(classes, jetifier, classes)
        marker.text = 'ok'
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.getText('UTF-8') =~ /package="([^"]+)"/)[0][1] : null
    aars << [artifact: a, dir: dir, pkg: pkg, test: a.scope == 'test']
    def copy = new DefaultArtifact(a.groupId, a.artifactId, a.versionRange, a.scope, 'jar', a.classifier, jarHandler)
    copy.file = new File(dir, 'classes.jar')
    copy.resolved = true
    artifacts << copy
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
        def extra = new DefaultArtifact(a.groupId, a.artifactId + '-' + lib.name - '.jar', a.versionRange, a.scope, 'jar', null, jarHandler)
        extra.file = lib
        extra.resolved = true
        artifacts << extra
    }
}
project.resolvedArtifacts = artifacts

// ---- 2. aapt ---------------------------------------------------------------------------------------------
def gen = new File(target, 'generated-sources/r')
def symbols = new File(target, 'rtxt')
gen.deleteDir(); gen.mkdirs(); symbols.mkdirs()
def resDirs = [new File(base, 'src/main/res')] + aars.findAll { !it.test }.collect { new File(it.dir, 'res') }
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'],
           '-J', gen.path, '--output-text-symbols', symbols.path,
           '--extra-packages', 'com.prirevio.core',
           '-F', new File(target, 'resources.ap_').path]
resDirs.findAll { it.exists() }.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

// slim R per AAR package: the names of its own R.txt with the app's ids
def appIds = [:]
new File(symbols, 'R.txt').eachLine { line ->
    def p = line.split(' ', 4)
    appIds[p[1] + ' ' + p[2]] = line
}
aars.findAll { it.pkg && it.pkg != appPackage && new File(it.dir, 'R.txt').exists() }.unique { it.pkg }.each { aar ->
    def byType = [:].withDefault { [] }
    new File(aar.dir, 'R.txt').eachLine { line ->
        def p = line.split(' ', 4)
        def mine = appIds[p[1] + ' ' + p[2]]
        if (mine) byType[p[1]] << mine.split(' ', 4)
    }
    def sb = new StringBuilder("package ${aar.pkg};\n\npublic final class R {\n")
    byType.each { type, entries ->
        sb << "  public static final class ${type} {\n"
        entries.each { p ->
            def value = p[0] == 'int[]' ? "{ ${p[3].replaceAll(/[{}]/, '').trim()} }" : p[3]
            sb << "    public static ${p[0]} ${p[2]} = ${value};\n"
        }
        sb << "  }\n"
    }
    sb << "}\n"
    def out = new File(gen, aar.pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = sb.toString()
}

// ---- 3. sources ------------------------------------------------------------------------------------------
project.compileSourceRoots.clear()
[new File(base, 'src/main/java'), new File(base, 'stubs/sdk/src/main/java'), gen, new File(target, 'generated-sources/glide')].each {
    it.mkdirs()
    project.addCompileSourceRoot(it.path)
}
def server = new File(base, 'stubs/server/src/main/java')
if (server.exists()) project.addTestCompileSourceRoot(server.path)

// ---- 4. the synthetic-view compiler plugin, relocated -------------------------------------------------------
def relocated = new File(target, 'android-extensions-relocated.jar')
if (!relocated.exists()) {
    def source = new File(session.localRepository.basedir,
            "org/jetbrains/kotlin/kotlin-android-extensions/${project.properties['kotlin.version']}/kotlin-android-extensions-${project.properties['kotlin.version']}.jar")
    def remapper = new Remapper() {
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring('org/jetbrains/kotlin/'.length()) : name
        }
    }
    remapJar(source, remapper, relocated)
}

// ---- Robolectric finds the app through this file ----------------------------------------------------------
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_custom_package=${appPackage}\n"
