/*
 * Robolectric tests of account rules the client enforces: the register form's field checks, how a
 * refresh merges locally held messages with the server's, and the password hash and reply
 * decryption helpers. The UI tests launch MainActivity through Host and wait for the API host
 * address before using screens that reach the server. They then drive views by id and read results
 * from toasts or from AppConfig's shared user data.
 */
package com.valrevio.cloudpn.account;

import android.widget.EditText;

import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.table.MessageItem;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.Host;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.account.AccountTest.type;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static org.junit.Assert.assertEquals;

public class AccountRulesTest extends AppTest {
    @Test
    public void registerFormRefusesEachBadField() throws Exception {
        MainActivity main = Host.launch();
        // Waits up to 15000 ms for the API host address, since the name check and code request
        // below go to that host.
        Host.runUntil(() -> AppConfig.instance.getApi().getHostAddr() != null, 15000);
        click(main.findViewById(R.id.nav_button_logout_register));
        Host.runFor(500);
        // Each row holds name, password, repeat, email and the expected toast. Each row repairs
        // the field the row before it broke, so exactly one rule fails per row.
        String[][] cases = {
                {"short", "good-pass-1", "good-pass-1", "ok@mail.records.example", "账号长度必须为6-16位"},
                {"rules_user_1", "short", "short", "ok@mail.records.example", "密码长度必须为6-16位"},
                {"rules_user_1", "good-pass-1", "good-pass-2", "ok@mail.records.example", "两次密码输入不一致"},
                {"rules_user_1", "good-pass-1", "good-pass-1", "no-at-sign", "邮箱地址格式错误"},
        };
        for (String[] c : cases) {
            type(main, R.id.register_edit_userName, c[0]);
            type(main, R.id.register_edit_userPwd, c[1]);
            type(main, R.id.register_edit_userPwd2, c[2]);
            type(main, R.id.register_edit_userEmail, c[3]);
            click(main.findViewById(R.id.register_text_getCode));
            // The user name is the failure message, but rows two to four share it, so a failing
            // row is told apart by its expected toast.
            assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
        }
        type(main, R.id.register_edit_userName, "pro_user");
        type(main, R.id.register_edit_userPwd, "good-pass-1");
        // Typing a taken name plus a password is enough for the availability check; nothing is
        // clicked, and the wait ends when its toast shows.
        Host.runUntil(() -> "This name is taken".equals(ShadowToast.getTextOfLatestToast()), 15000);

        type(main, R.id.register_edit_userName, "rules_user_1");
        type(main, R.id.register_edit_userPwd, "good-pass-1");
        // The register button is only awaited enabled once a free name has been typed.
        Host.runUntil(() -> main.findViewById(R.id.register_button_register).isEnabled(), 15000);
        type(main, R.id.register_edit_userPwd2, "good-pass-1");
        type(main, R.id.register_edit_userEmail, "ok@mail.records.example");
        click(main.findViewById(R.id.register_button_register));
        // All fields are valid but no mail code was typed, so registering is refused with the code
        // prompt toast.
        assertEquals("请输入邮箱验证码", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a type 2 message with a fixed creation time; only mid, version and expiry vary, the
     * three things the merge test looks at.
     */
    static MessageItem message(int mid, long version, String expires) {
        MessageItem item = new MessageItem();
        item.setMid(mid);
        item.setMsgType(2);
        item.setMsgTitle("local " + mid);
        item.setMsgContent("local");
        item.setCreateTime("2026-01-01 00:00:00");
        item.setExpiredTime(expires);
        item.setMsgVersion(version);
        return item;
    }

    @Test
    public void refreshDropsExpiredMessagesAndKeepsTheHighestVersion() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "basic_user", "basic-pass-1");
        List<MessageItem> local = new ArrayList<>();
        // mid 1 carries the higher version 9 but an expiry already past; mid 2 carries version 3
        // and an expiry far ahead.
        local.add(message(1, 9, "2020-01-01 00:00:00"));
        local.add(message(2, 3, "2099-01-01 00:00:00"));
        AppConfig.instance.getUserData().getUserMessage().setMessages(local);
        // Code 103 starts a refresh; the wait ends once the merged list holds three messages.
        MessageUtil.sendMsg2UI(main, 103, "");
        Host.runUntil(() -> AppConfig.instance.getUserData().getUserMessage().getMessages().size() == 3, 15000);

        List<Integer> mids = AppConfig.instance.getUserData().getUserMessage().getMessages().stream().map(MessageItem::getMid).sorted().collect(Collectors.toList());
        // Expired mid 1 is dropped, mid 2 stays beside the server's 101 and 102, and the version
        // remains 9 even though the item that carried 9 is gone.
        assertEquals(List.of(2, 101, 102), mids);
        assertEquals(9, AppConfig.instance.getUserData().getUserMessage().getMsgVersion());
    }

    @Test
    public void passwordsAreLowerCaseMd5AndRepliesDecryptAsTheServerEncrypts() {
        // MD5 of abc, the well-known test vector, as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", G.Str2MD5L("abc"));
        String reply = "{\"userName\":\"名字\",\"serviceData\":1000}";
        // Round trip: text the test server encrypts, non-ASCII characters included, must decrypt
        // back unchanged.
        assertEquals(reply, EncryptUtil.decrypt(server.encrypt(reply)));
        // Input that is not a valid ciphertext yields null rather than throwing.
        assertEquals(null, EncryptUtil.decrypt("0123ABCD"));
    }
}
