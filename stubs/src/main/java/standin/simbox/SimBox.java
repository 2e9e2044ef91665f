// Stand-in for the multi-SIM box (a device) and for the pushes of its server, reached through the Linphone stand-in:
// it answers the box commands the app sends as SIP MESSAGEs from the cards it was given, takes the app's calls and SMS
// for its SIMs (and records them), and lets a run make it, or the server, deliver an incoming call, an SMS, a missed
// call or a server push. Bodies and headers are those the app reads in SipPhoneUtil; SMS text travels as UTF-8 hex.
package standin.simbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.linphone.core.CallDirection;
import org.linphone.core.ErrorInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCoreImpl;
import standin.server.StandInServer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class SimBox {
    private static final List<SimBox> BOXES = new CopyOnWriteArrayList<>();
    /** Each message gets its own token, as the box's and the server's do. */
    private static final AtomicLong TOKENS = new AtomicLong();
    private final String sipCode;
    private final String imei;
    private final Map<String, JSONObject> cards = new LinkedHashMap<>();
    private final Map<String, String> forwards = new HashMap<>();
    private final List<String> records = new CopyOnWriteArrayList<>();
    private String runtimeVersion = "1.0";
    private String newVersion = "1.0";
    private boolean autoAnswer = true;
    private LinphoneCall call;

    /** A box that answers at the SIP account sipCode (the cards' sipCode on the server) and has the given IMEI. */
    public SimBox(String sipCode, String imei) {
        this.sipCode = sipCode;
        this.imei = imei;
        BOXES.add(this);
    }

    public static SimBox find(String sipCode) {
        for (SimBox box : BOXES) {
            if (box.sipCode.equals(sipCode)) {
                return box;
            }
        }
        return null;
    }

    public static void removeAll() {
        BOXES.clear();
    }

    public void addCard(String imsi, String number, int slot, String name) {
        try {
            cards.put(imsi, new JSONObject().put("imsi", imsi).put("number", number).put("slotNo", slot).put("cardName", name)
                    .put("plmnLength", 5).put("type", 1).put("iccid", "89" + imsi));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The firmware the box runs and the newest one its update server offers. */
    public void setFirmware(String runtimeVersion, String newVersion) {
        this.runtimeVersion = runtimeVersion;
        this.newVersion = newVersion;
        StandInServer.reportFirmware(sipCode, runtimeVersion);
    }

    /** With false, a dialled call keeps ringing until answer() or hangUp(). */
    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    /** What the box did, in order: "call imsi number", "sms imsi number text", "command code", "dtmf d", "answered", "hangup ...". */
    public List<String> records() {
        return records;
    }

    // ---- what a run makes the box or the server do ----

    public void sms(String imsi, String from, String text) {
        for (LinphoneCoreImpl core : LinphoneCoreImpl.registered()) {
            core.receiveMessage(sipCode, hex(text), headers(from, imsi, "default"));
        }
    }

    public void incomingCall(String imsi, String from) {
        for (LinphoneCoreImpl core : LinphoneCoreImpl.registered()) {
            call = core.receiveCall(sipCode, headers(from, imsi, null));
        }
    }

    /** The server's missed-call push (14660001); its time is the call's own millisecond. */
    public void missedCall(String imsi, String from) {
        try {
            Map<String, String> headers = headers(from, imsi, "system");
            JSONObject body = new JSONObject().put("code", "14660001").put("phone_num", from).put("msg", "")
                    .put("time", headers.get("X-phone_token"));
            for (LinphoneCoreImpl core : LinphoneCoreImpl.registered()) {
                core.receiveMessage(sipCode, body.toString(), headers);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialled party picks up: the call is answered and the box reports the connection (11660002). */
    public void answer() {
        LinphoneCall current = call;
        if (current != null && current.getDirection() == CallDirection.Outgoing) {
            current.getCore().remoteCallState(current, LinphoneCall.State.Connected);
            reply(current.getCore(), new JSONObject(), "11660002", current.getCurrentParams().getCustomHeader("X-phone_imsi"));
        }
    }

    /** The other party ends the current call. */
    public void hangUp() {
        LinphoneCall current = call;
        call = null;
        if (current != null) {
            records.add("hangup remote");
            current.getCore().remoteCallState(current, LinphoneCall.State.CallEnd);
        }
    }

    /** A push of the server (e.g. 14660003, 14660007, 14660031, 14660013, 14660008/9): {"code":code,"data":data}. */
    public static void serverPush(String code, String dataJson) {
        try {
            JSONObject body = new JSONObject().put("code", code);
            if (dataJson != null) {
                body.put("data", new JSONTokener(dataJson).nextValue());
            }
            for (LinphoneCoreImpl core : LinphoneCoreImpl.registered()) {
                core.receiveMessage("server", body.toString(), headers("0000", "0000", "system"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- SIP side, called by the Linphone stand-in ----

    public boolean onMessage(LinphoneCoreImpl core, LinphoneChatMessage message) {
        String imsi = message.getCustomHeader("X-phone_imsi");
        if (!"system".equals(message.getCustomHeader("X-phone_cmd"))) {
            records.add("sms " + imsi + " " + message.getCustomHeader("X-phone_num") + " " + unhex(message.getText()));
            return true;
        }
        try {
            JSONObject command = new JSONObject(message.getText());
            String code = command.optString("code");
            records.add("command " + code);
            switch (code) {
                case "11660015":
                    JSONObject name = new JSONObject(command.optString("msg"));
                    if (cards.containsKey(name.optString("imsi"))) {
                        cards.get(name.optString("imsi")).put("cardName", name.optString("cardName"));
                    }
                    reply(core, new JSONObject().put("msg", new JSONArray(cards.values()).toString()), "11660013", "0000");
                    break;
                case "11660013":
                    reply(core, new JSONObject().put("msg", new JSONArray(cards.values()).toString()), code, "0000");
                    break;
                case "11660014":
                    for (JSONObject card : cards.values()) {
                        reply(core, new JSONObject().put("msg", status(card).toString()), code, card.getString("imsi"));
                    }
                    break;
                case "11660025":
                    JSONObject forward = forward(new JSONObject(command.optString("msg")));
                    reply(core, new JSONObject().put("msg", new JSONArray().put(forward).toString()), code, forward.optString("imsi"));
                    break;
                case "11660023":
                    reply(core, new JSONObject().put("imei", imei).put("fota_version", newVersion).put("runtime_version", runtimeVersion)
                            .put("download", false), "11660019", "0000");
                    break;
                case "11660022":
                    runtimeVersion = newVersion;
                    StandInServer.reportFirmware(sipCode, runtimeVersion);
                    reply(core, new JSONObject().put("imei", imei).put("state", "1"), "11660020", "0000");
                    break;
                default:
                    break;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void onInvite(LinphoneCall invite) {
        String imsi = invite.getCurrentParams().getCustomHeader("X-phone_imsi");
        if (!cards.containsKey(imsi) || call != null) {
            invite.getCore().remoteCallState(invite, LinphoneCall.State.Error);
            return;
        }
        call = invite;
        records.add("call " + imsi + " " + invite.getCurrentParams().getCustomHeader("X-phone_num"));
        invite.getCore().remoteCallState(invite, LinphoneCall.State.OutgoingRinging);
        if (autoAnswer) {
            answer();
        }
    }

    public void onAnswered(LinphoneCall answered) {
        records.add("answered");
    }

    public void onCallEnded(LinphoneCall ended) {
        if (ended == call) {
            call = null;
        }
        ErrorInfo cause = ended.getErrorInfo().getSubErrorInfo();
        records.add(cause == null ? "hangup" : "hangup " + cause.getProtocolCode() + " " + cause.getPhrase());
    }

    public void onDtmf(char digit) {
        records.add("dtmf " + digit);
    }

    // ---- helpers ----

    private void reply(LinphoneCoreImpl core, JSONObject body, String code, String imsi) {
        try {
            core.receiveMessage(sipCode, body.put("code", code).toString(), headers("0000", imsi, "system"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> headers(String number, String imsi, String cmd) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-phone_num", number);
        headers.put("X-phone_imsi", imsi);
        if (cmd != null) {
            headers.put("X-phone_cmd", cmd);
        }
        headers.put("X-phone_token", String.valueOf(TOKENS.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()))));
        return headers;
    }

    private static JSONObject status(JSONObject card) throws JSONException {
        JSONObject ok = new JSONObject().put("result", 1).put("errCode", 0);
        String imsi = card.getString("imsi");
        return new JSONObject().put("imsi", imsi).put("simLoadResult", ok).put("simNetCsResult", ok).put("simNetPsResult", ok)
                .put("simNetPdpResult", ok).put("simNetEnvResult", new JSONObject().put("csq", 31)
                        .put("operatorPlmn", imsi.length() >= 5 ? imsi.substring(0, 5) : imsi).put("operatorName", card.optString("cardName")).put("rat", 4));
    }

    /** subType 1 sets, 2 cancels, 3 queries the forwarding of one SIM; the reply tells the state after it. */
    private JSONObject forward(JSONObject request) throws JSONException {
        String key = request.optString("imsi") + "/" + request.optInt("businessType") + "/" + request.optInt("cfType");
        int action = request.optInt("subType");
        boolean known = cards.containsKey(request.optString("imsi"));
        if (known && action == 1) {
            forwards.put(key, request.optString("telNumber"));
        } else if (known && action == 2) {
            forwards.remove(key);
        }
        String number = forwards.get(key);
        return new JSONObject(request.toString()).put("subType", action != 3 ? action : number != null ? 3 : 2)
                .put("telNumber", number == null ? "" : number).put("state", known ? 2 : 3).put("stateName", known ? "COMPLETE" : "FAILED")
                .put("message", !known ? "No such SIM" : action == 2 ? "Call forwarding cancelled" : "Call forwarding set")
                .put("date", String.valueOf(System.currentTimeMillis()));
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String unhex(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            return hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
