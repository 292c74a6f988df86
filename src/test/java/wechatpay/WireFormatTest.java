/*
 * Round-trips each wechatpay JCE struct through toByteArray and readFrom in UTF8 and requires the
 * copy to equal the original. It then checks that display shows a non-ASCII chunk and a long
 * field. It also checks that MSG_RPC_METHOD and E_WXPAY_ERROR_CODE convert by number and by name,
 * and that unknown numbers or names throw AssertionError rather than returning something.
 */
package wechatpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alvalin.wechatpay.phoneside.command.MSG_RPC_METHOD;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The wechatpay structs over JCE, and the wire-code tables. */
public class WireFormatTest {

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void everyStructReadsBackEqualAndDisplaysItsFields() throws Exception {
        // The structs mix a null field (DeAuthReq's last), negative codes, a non-ASCII list
        // element and a long, so the encoding of each kind is exercised.
        JceStruct[] structs = {
                new AuthReq("watch", "bohai", "SN1", "open", "AA:BB"),
                new AuthRsp(0, "ok", "http://scan"),
                new AuthConfirmReq("sessionid"),
                new DeAuthReq("band", "lanjing", "SN2", "open", null),
                new DeAuthRsp(-104, "timeout"),
                new PullCodesReq("watch", "bohai", "SN1", "open", "AA:BB", "KEY"),
                new PullCodesRsp(0, "ok", list("chunk1", "chunk2", "块三"), 86400000L),
                new QRPayCodes(list("a", "b")),
                new QueryAuthReq("watch", "bohai", "SN1", "open", "AA:BB"),
                new QueryAuthRsq(-1, "not authorized"),
                new ReportDiscardedCodesReq("watch", "bohai", "SN1", "open", "AA:BB", 3),
                new ReportDiscardedCodeRsp(0, "discarded 3")};
        for (JceStruct struct : structs) {
            JceInputStream in = new JceInputStream(struct.toByteArray("UTF8"));
            in.setServerEncoding("UTF8");
            // The copy is built with the no-argument constructor, so every struct class needs one;
            // readFrom then fills it.
            JceStruct copy = struct.getClass().getDeclaredConstructor().newInstance();
            copy.readFrom(in);
            assertEquals(struct, copy);
        }
        StringBuilder codes = new StringBuilder();
        // Index 6 is the PullCodesRsp, whose display must contain both the non-ASCII chunk and the
        // validity period 86400000.
        structs[6].display(codes, 0);
        assertTrue(codes.toString(), codes.indexOf("块三") >= 0 && codes.indexOf("86400000") >= 0);
    }

    @Test
    public void wireCodeTablesConvertByIdAndByNameAndRefuseUnknownOnes() {
        // Expected mappings: 205 is AUTH_CONFIRM, APDU_EXCHANGE is 2, -104 is ETEC_TIME_OUT_ERROR
        // and ETEC_OPEN_PRARM_ERROR is -108.
        assertSame(MSG_RPC_METHOD.AUTH_CONFIRM, MSG_RPC_METHOD.convert(205));
        assertSame(MSG_RPC_METHOD.WECHAT_LOGIN, MSG_RPC_METHOD.convert("WECHAT_LOGIN"));
        assertEquals(2, MSG_RPC_METHOD.convert("APDU_EXCHANGE").value());
        assertSame(E_WXPAY_ERROR_CODE.ETEC_TIME_OUT_ERROR, E_WXPAY_ERROR_CODE.convert(-104));
        assertEquals(-108, E_WXPAY_ERROR_CODE.convert("ETEC_OPEN_PRARM_ERROR").value());
        assertThrows(AssertionError.class, () -> MSG_RPC_METHOD.convert(999));
        assertThrows(AssertionError.class, () -> MSG_RPC_METHOD.convert("NO_SUCH_METHOD"));
        assertThrows(AssertionError.class, () -> E_WXPAY_ERROR_CODE.convert(-999));
        assertThrows(AssertionError.class, () -> E_WXPAY_ERROR_CODE.convert("NO_SUCH_CODE"));
    }
}
