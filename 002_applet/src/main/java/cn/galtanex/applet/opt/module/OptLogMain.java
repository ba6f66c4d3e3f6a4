/*
 * Holds the per-endpoint header of an operation log, built from annotations and the request by
 * OptLogCache.apiBaseInfo and cached in Redis, plus per-call fields such as IP, location, JSON
 * parameters, result and error message that apiBaseInfo does not set. Because the cached copy is
 * reused across requests, only optUrl is refreshed on each cache hit; other request-derived fields
 * keep the values of the request that first built it.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

public class OptLogMain {

    @Schema(description = "模块")
    private String moduleName;
    @Schema(description = "模块标题")
    private String title;
    /**
     * apiBaseInfo fills this as the controller's full class name, a dot, the method name and "()",
     * for example "com.x.UserController.save()".
     */
    @Schema(description = "方法名称")
    private String methodName;
    /**
     * Filled from the code of the OptLog annotation's bizType, so it holds one of the codes listed
     * in the description.
     */
    @Schema(description = "业务类型;00其它 01新增 02修改 03删除")
    private String businessType;
    @Schema(description = "操作类别;00其它 01后台用户 02手机端用户")
    private String optType;
    @Schema(description = "请求URL")
    private String optUrl;
    @Schema(description = "请求方式")
    private String requestMethod;
    /**
     * Defaults to false and is set to true only when the OptLog annotation's saveParams is true.
     */
    @Schema(description = "保存请求参数")
    private boolean saveParams;
    /**
     * The class whose data changes are linked to this call; apiBaseInfo leaves it null unless data
     * logging is on for both the caller and the annotation, and also when no type can be found.
     */
    @Schema(description = "映射关系")
    private Class<?> tie;
    @Schema(description = "主机地址")
    private String optIp;
    @Schema(description = "操作地点")
    private String optLocation;
    @Schema(description = "请求参数")
    private String jsonParam;
    @Schema(description = "返回参数")
    private String jsonResult;
    @Schema(description = "错误消息")
    private String errorMsg;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public String getOptUrl() {
        return optUrl;
    }

    public void setOptUrl(String optUrl) {
        this.optUrl = optUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public boolean isSaveParams() {
        return saveParams;
    }

    public void setSaveParams(boolean saveParams) {
        this.saveParams = saveParams;
    }

    public Class<?> getTie() {
        return tie;
    }

    public void setTie(Class<?> tie) {
        this.tie = tie;
    }

    public String getOptIp() {
        return optIp;
    }

    public void setOptIp(String optIp) {
        this.optIp = optIp;
    }

    public String getOptLocation() {
        return optLocation;
    }

    public void setOptLocation(String optLocation) {
        this.optLocation = optLocation;
    }

    public String getJsonParam() {
        return jsonParam;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
