/*
 * stubs/: the DNS responder for the record domain that the app asks for its server's address
 * (AppConfig.InitHostAddr). It answers the TXT record of that one name over UDP and refuses
 * every other question with NXDOMAIN.
 */
package stubs;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DnsServer {
    private final DatagramSocket socket;
    private final Name name;
    private final String record;

    public DnsServer(String host, int port, String domain, String record) throws Exception {
        this.socket = new DatagramSocket(port, InetAddress.getByName(host));
        this.name = Name.fromString(domain.endsWith(".") ? domain : domain + ".");
        this.record = record;
        Thread thread = new Thread(this::serve, "stub-dns");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] answer = answer(new Message(packet.getData())).toWire();
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (Exception ignored) {
            }
        }
    }

    Message answer(Message query) throws Exception {
        // Unlike a standard DNS server, the reply copies only the query's ID and question and sets
        // QR and AA; it does not echo the RD flag or an EDNS OPT record, and it never sets RA.
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.AA);
        Record question = query.getQuestion();
        response.addRecord(question, Section.QUESTION);
        if (question.getType() == Type.TXT && question.getName().equals(name)) {
            response.addRecord(new TXTRecord(name, DClass.IN, 60, record), Section.ANSWER);
        } else {
            response.getHeader().setRcode(Rcode.NXDOMAIN);
        }
        return response;
    }

    public void close() {
        socket.close();
    }
}
