/*
 * Runs git in a test's own directory so tests can build real commit histories. The constructor
 * creates the repository, and each commit call writes or deletes files and records one commit.
 */
package support

import java.nio.file.Files
import java.nio.file.Path

/** A small git repository of a test's own in [dir]. */
class TestRepo(val dir: Path) {
    init {
        git("init", "-q")
    }

    /** Writes [files] (a null text deletes the file), commits them and returns the commit's id. */
    fun commit(files: Map<String, String?>): String {
        for ((path, text) in files) {
            val file = dir.resolve(path)
            if (text == null) Files.delete(file) else Files.writeString(file, text)
        }
        git("add", "-A")
        // Identity and signing are set on the command itself, so commits work without any global
        // git configuration.
        git("-c", "user.name=test", "-c", "user.email=test@localhost", "-c", "commit.gpgsign=false", "commit", "-qm", "change")
        return git("rev-parse", "HEAD").trim()
    }

    private fun git(vararg args: String): String {
        // Error output is merged into the stream that is read, so a failed check reports git's own
        // message. The output is read to its end before waitFor.
        val process = ProcessBuilder("git", "-C", dir.toString(), *args).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { out }
        return out
    }
}
