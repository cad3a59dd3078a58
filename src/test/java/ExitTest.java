import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Exit ends the program: each case starts the MIDlet in a JVM of its own, as the README's start
 * does (MicroEmulator with --quit), and the JVM must end by the MIDlet's exit.
 */
public class ExitTest {
    /** The child: the main menu's entry, or "purchase", then the key that leaves. */
    public static void main(String[] args) throws Exception {
        Emulator.start("--quit");
        // The emulator prints a platform request from a thread of its own: let it finish at exit.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }));
        if (args[0].equals("purchase")) {
            Emulator.mainMenu(0);
            Emulator.press(Emulator.FIRE);
            Emulator.paint(1);
            Emulator.press(Emulator.RIGHT_SOFT);
        } else {
            Emulator.mainMenu(Integer.parseInt(args[0]));
            Emulator.press(Emulator.FIRE);
        }
        Thread.sleep(30000);
        System.exit(3);
    }

    private static String run(String scenario) throws Exception {
        File log = File.createTempFile("exit", ".log");
        log.deleteOnExit();
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "ExitTest", scenario)
                .redirectErrorStream(true).redirectOutput(log).start();
        assertTrue("the program ended", child.waitFor(20, TimeUnit.SECONDS));
        String output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertEquals(output, 0, child.exitValue());
        assertTrue(output, output.contains("notifyDestroyed"));
        return output;
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        run("4");
    }

    @Test
    public void moreGamesRequestsTheDownloadThenExits() throws Exception {
        String output = run("5");
        assertTrue(output, output.contains("handle the following URL: http://games.example"));
    }

    @Test
    public void purchaseRightSoftExits() throws Exception {
        run("purchase");
    }
}
