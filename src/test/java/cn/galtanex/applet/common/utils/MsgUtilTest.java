/*
 * Tests MsgUtil's error responses inside a Spring Boot test context. An ErrorMsgInfo.Builder takes
 * an error code, an optional exception and the mock request and response. The body then carries
 * bizStatus "01", the error code and the request URL. httpError writes plain JSON with the given
 * HTTP status. httpOkError answers 200 and encrypts the body for the client's SM2 key sent in a
 * request header.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.common.core.base.BaseRequest;
import cn.galtanex.applet.common.core.base.BaseResponse;
import cn.galtanex.applet.common.core.model.ErrorMsgInfo;
import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.exception.CavException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 错误响应信息：错误码、地址、异常链中的业务异常、加密输出
 */
@SpringBootTest(classes = TestApplication.class)
class MsgUtilTest {

    /**
     * Reads the written response bodies back as JSON trees.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void errorTakesCodeOfAppExceptionInCauseChain() {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/api/user/login");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The header is set first so the test can see it being cleared.
        response.setHeader("Authorization", "token");
        // The business exception sits one level down the cause chain. Its code, not the builder's
        // "BIZ000100015", must reach the response.
        Exception e = new IllegalStateException(new CavException("BIZ000100102", "exe"));

        BaseResponse<String> result = MsgUtil.error(new ErrorMsgInfo.Builder("BIZ000100015", e, request, response));

        assertEquals("01", result.getBizStatus());
        assertEquals("BIZ000100102", result.getErrorInfo().getCode());
        assertEquals("/api/user/login", result.getErrorInfo().getUrl());
        assertNull(result.getData());
        // 登录地址出错时清除 token
        assertEquals("", response.getHeader("Authorization"));
    }

    @Test
    void httpErrorWritesPlainJsonWithStatus() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/data");
        MockHttpServletResponse response = new MockHttpServletResponse();

        MsgUtil.httpError(HttpStatus.UNAUTHORIZED, new ErrorMsgInfo.Builder("BIZ000100017", request, response));

        assertEquals(401, response.getStatus());
        JsonNode body = mapper.readTree(response.getContentAsString(StandardCharsets.UTF_8));
        assertEquals("01", body.path("bizStatus").asText());
        assertEquals("BIZ000100017", body.path("errorInfo").path("code").asText());
        assertEquals("/api/data", body.path("errorInfo").path("url").asText());
        // On a non-login path the error handling adds no Authorization header.
        assertFalse(response.containsHeader("Authorization"));
    }

    @Test
    void httpOkErrorIsEncryptedForClientPublicKey() throws Exception {
        KeyPair pair = SmUtil.keyPairSm2();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/data");
        // The client's SM2 public key, Base64-encoded, is taken from this header.
        request.addHeader("Whj-Pub-Key", Base64.encodeBase64String(pair.getPublic().getEncoded()));
        MockHttpServletResponse response = new MockHttpServletResponse();

        MsgUtil.httpOkError(new ErrorMsgInfo.Builder("BIZ000100063", request, response));

        assertEquals(200, response.getStatus());
        JsonNode body = mapper.readTree(response.getContentAsString(StandardCharsets.UTF_8));
        // The outer JSON holds only the encrypted fields, so bizStatus is readable only after
        // decryption.
        assertTrue(body.path("bizStatus").isMissingNode());
        // SM2 with the private key recovers the SM4 key, and that key then decrypts the data
        // field.
        String sm4Key = SmUtil.decryptSm2(body.path("encrypt").asText(), Base64.encodeBase64String(pair.getPrivate().getEncoded()));
        JsonNode plain = mapper.readTree(SmUtil.decryptSm4(body.path("data").asText(), sm4Key));
        assertEquals("01", plain.path("bizStatus").asText());
        assertEquals("BIZ000100063", plain.path("errorInfo").path("code").asText());
    }

    @Test
    void paramsRequiresBody() {
        // A BaseRequest with no body is refused with an AppException carrying this code.
        AppException e = assertThrows(AppException.class, () -> MsgUtil.params(new BaseRequest<String>()));
        assertEquals("BIZ000100000", e.getCode());
    }
}
