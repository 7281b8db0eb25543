// The README's start command: starts the server stand-in, then the app on the phone stand-in as
// a user would, and prints each screen. Optional steps from -Dsteps, separated by ';':
// type:ID=TEXT (type:ID=HH:MM turns a time picker), click:ID, clickText:TEXT, hold:ID=MILLIS, back,
// mic:silence, mic:voice, photo:PATH, open:CLASS, server:stop, server:start, restart
// (e.g. "type:login_edit=demo;click:login_btn").
package device;

import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Phone phone = new Phone();
            phone.launch();
            System.out.println(phone.screen());
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (step.isBlank()) continue;
                String[] s = step.trim().split(":", 2);
                switch (s[0]) {
                    case "type":
                        String[] kv = s[1].split("=", 2);
                        phone.type(kv[0], kv[1]);
                        if (!(phone.find(kv[0]) instanceof TimePicker)) continue; // a turned picker shows the screen
                        break;
                    case "click":
                        phone.click(s[1]);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "hold":
                        String[] hm = s[1].split("=", 2);
                        phone.hold(hm[0], Long.parseLong(hm[1]));
                        break;
                    case "clickText":
                        phone.clickText(s[1]);
                        break;
                    case "server":
                        if ("start".equals(s[1])) {
                            server = StubServer.start();
                        } else {
                            server.stop();
                            server = null;
                        }
                        continue;
                    case "open":
                        phone.open(s[1]);
                        break;
                    case "photo":
                        Phone.setPhoto(Paths.get(s[1]));
                        continue;
                    case "restart":
                        // restart builds a new Phone over the same Robolectric application, so
                        // only what the Phone constructor clears starts over, unlike a real
                        // process restart, where everything does.
                        phone = new Phone();
                        phone.launch();
                        break;
                    case "mic":
                        Phone.setMicrophone("silence".equals(s[1]) ? Phone.SILENCE : Phone.VOICE);
                        continue;
                    default:
                        throw new IllegalArgumentException("unknown step " + step);
                }
                System.out.println("> " + step + "\n" + phone.screen());
            }
        } finally {
            if (server != null) server.stop();
        }
    }
}
