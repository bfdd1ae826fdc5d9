/*
 * stubs/: stand-in for the Crisp chat SDK, a chat service that is not rebuilt here. It keeps the
 * website id and the user's name and e-mail that ChatActivity shows.
 */
package im.crisp.client;

import android.content.Context;

public class Crisp {
    static String websiteId;
    static String nickname;
    static String email;

    /**
     * Only the id is kept and the context goes unused, whereas the Crisp SDK takes the context to
     * set itself up.
     */
    public static void configure(Context context, String id) {
        websiteId = id;
    }

    public static void setUserNickname(String name) {
        nickname = name;
    }

    public static void setUserEmail(String mail) {
        email = mail;
    }
}
