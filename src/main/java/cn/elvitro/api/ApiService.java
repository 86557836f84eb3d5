/*
 * Builds and sends requests to a backend HTTP API, with one static method per endpoint. Most
 * methods turn their arguments into a string-to-string parameter map and pass it, with the
 * caller's callback and tag, to OkHttpClientManager's asynchronous get or post. Endpoint URLs are
 * formed by appending a short endpoint name to SERVERURL, except in version, which requests a full
 * address of its own. Many write and personal-list methods first call InterfaceHelper.userFilter
 * and send nothing when it returns false, so their callbacks are never invoked from here. Every
 * method is void, so results arrive only through the callback, and logout is the one method that
 * clears local state instead of making a request.
 */
package cn.elvitro.api;

import android.content.Context;

import cn.elvitro.RApplication;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.DoctorEntity;
import cn.elvitro.entity.EngineerEntity;
import cn.elvitro.entity.ProjectProcessEntity;
import cn.elvitro.entity.RequirementEquipmentEntity;
import cn.elvitro.utils.UserUtils;
import cn.elvitro.utils.http.InterfaceHelper;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.utils.http.PersistentCookieStore;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder of static request builders with no instance state; the only values shared between methods
 * are the three constants below.
 */
public class ApiService {
    /**
     * Base for every endpoint here except the one in version: a method sets api to a name such as
     * "login" and requests SERVERURL + api, so that name must match the server's route exactly.
     */
    public static final String SERVERURL = "http://www.service-host.example:8086/index.php/api/";
    /**
     * Host root without the API path segment that SERVERURL carries.
     */
    public static final String IMGURL = "http://www.service-host.example:8086/";
    /**
     * Page size sent as the rows parameter by the paginated list calls; getPopularProject and
     * getMineNeedsList send their own fixed rows values instead.
     */
    public static final int PAGEROWS = 10;


    /**
     * 请求验证码
     *
     * @param mobile
     * @param callback
     * @param tag
     */
    public static void sendRegistSMSCode(String mobile, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {
        // Posts only the mobile number, and the response reaches the caller typed as BaseResult
        // through the callback.
        String api = "send_sms";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 验证注册验证码
     *
     * @param code
     * @param callback
     * @param tag
     */
    public static void checkRegistSMSCode(String code, OkHttpClientManager.ResultCallback callback, Object tag) {
        // checkRegistSMSCode, checkFindSMSCode and checkModifySMSCode build the same request, with
        // this endpoint name and a single code parameter, so nothing in the request body tells the
        // three flows apart.
        String api = "validator_sms_code";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 验证找回密码验证码
     *
     * @param code
     * @param callback
     * @param tag
     */
    public static void checkFindSMSCode(String code, OkHttpClientManager.ResultCallback callback, Object tag) {
        // Same endpoint and single parameter as checkRegistSMSCode; only the Java method differs.
        String api = "validator_sms_code";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 验证修改密码验证码
     *
     * @param code
     * @param callback
     * @param tag
     */
    public static void checkModifySMSCode(String code, OkHttpClientManager.ResultCallback callback, Object tag) {
        // Again the same request as the other two check methods, sent without a userFilter gate.
        String api = "validator_sms_code";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);

    }

    /**
     * 注册
     *
     * @param mobile
     * @param pwd
     * @param userName
     * @param code
     * @param callback
     * @param tag
     */
    public static void register(String mobile, String pwd, String userName, String code, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {

        // Registration sends all four fields in one post; code is the value the user received
        // after sendRegistSMSCode, and the call is not gated by userFilter.
        String api = "reg";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", pwd);
        params.put("username", userName);
        params.put("code", code);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 登录
     *
     * @param mobile
     * @param pwd
     * @param callback
     * @param tag
     */
    public static void login(String mobile, String pwd, OkHttpClientManager.ResultCallback callback, Object tag) {

        // Posts mobile and password unchanged as form values; like the other sign-in calls it is
        // not gated by userFilter.
        String api = "login";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", pwd);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 微信登录
     *
     * @param openId
     * @param unionId
     * @param callback
     * @param tag
     */
    public static void loginByWeChat(String openId, String unionId, OkHttpClientManager.ResultCallback callback, Object tag) {
        // Keys are the lower-case "openid" and "unionid"; both values are put in the map even when
        // one is null or empty.
        String api = "log_by_weiXin";
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("unionid", unionId);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * Makes no request: it first hands the context to UserUtils.logOut and then empties a cookie
     * store, in that order.
     */
    public static void logout(Context context) {
        UserUtils.logOut(context);
        // The CookieManager only serves to reach its store; the store is built from
        // RApplication.getContext() rather than the passed context, and the ACCEPT_ALL policy
        // plays no part in the removal.
        CookieManager cookieManager = new CookieManager(new PersistentCookieStore(RApplication.getContext()), CookiePolicy.ACCEPT_ALL);
        // removeAll is called on the store created on the line above, not on a manager installed
        // on any client.
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * 获取设备大类
     *
     * @param callback
     * @param tag
     */
    public static void getDeviceCategory(OkHttpClientManager.ResultCallback callback, Object tag) {
        // Uses the getAsyn overload without a map, so this method adds no parameters to the
        // request.
        String api = "get_device_category";
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    /**
     * 获取设备信息
     *
     * @param callback
     * @param tag
     */
    public static void getDeviceList(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_device";
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    /**
     * 获取设备
     *
     * @param deviceId
     * @param callback
     * @param tag
     */
    public static void getDeviceDetail(String deviceId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_device_detail";
        Map<String, String> params = new HashMap<>();
        // The device id travels under the generic key "id", as do the project, user and comment
        // ids in the methods below.
        params.put("id", deviceId);
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取热门项目
     *
     * @param page
     * @param callback
     * @param tag
     */
    public static void getPopularProject(int page, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_project_top";
        Map<String, String> params = new HashMap<>();
        // Sends a fixed rows value of "1000" rather than PAGEROWS, together with the caller's
        // page; page + "" turns page 2 into "2".
        params.put("rows", "1000");
        params.put("page", page + "");
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);

    }

    /**
     * 获取相关项目
     *
     * @param deviceId
     * @param callback
     * @param tag
     */
    public static void getProjectByDeviceId(String deviceId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_project_by_device_id";
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取所有项目列表
     *
     * @param page
     * @param callback
     * @param tag
     */
    public static void getProjects(int page, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_project";
        Map<String, String> params = new HashMap<>();
        // Standard pagination: with PAGEROWS at 10, page 3 sends rows "10" and page "3".
        params.put("rows", PAGEROWS + "");
        params.put("page", page + "");
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取项目详情
     *
     * @param projectId
     * @param callback
     * @param tag
     */
    public static void getProjectDetail(String projectId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_project_detail";
        Map<String, String> params = new HashMap<>();
        params.put("id", projectId);
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取专家列表
     *
     * @param callback
     * @param tag
     */
    public static void getDoctorList(OkHttpClientManager.ResultCallback<DoctorEntity> callback, Object tag) {
        // The callback is typed to DoctorEntity, unlike the raw callbacks most methods here take.
        String api = "get_user_doctor";
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    /**
     * Same shape as getDoctorList, with a raw callback and no parameters.
     */
    public static void getNormalUserList(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_normal_user";
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    /**
     * 获取工程师列表
     *
     * @param callback
     * @param tag
     */
    public static void getEngineerList(OkHttpClientManager.ResultCallback<EngineerEntity> callback, Object tag) {
        // The callback is typed to EngineerEntity; the request itself carries no parameters.
        String api = "get_user_engineer";
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    /**
     * 获取用户详细信息
     *
     * @param userId
     * @param callback
     * @param tag
     */
    public static void getUserDetail(String userId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_user_detail";
        Map<String, String> params = new HashMap<>();
        params.put("id", userId);
        // The user is identified only by the id key; no gate applies.
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void getCompanyList(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_company_list";
        Map<String, String> params = new HashMap<>();
        // An empty map is passed instead of using the map-free overload, so the request still
        // carries no parameters from this method.
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取用户配置信息
     *
     * @param callback
     * @param tag
     */
    public static void getUserConfig(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_user_config";
        // Empty map again; the configuration is fetched without any arguments and without a
        // userFilter gate.
        Map<String, String> params = new HashMap<>();
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);

    }

    public static void getProvinceCityList(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_city_and_provinces";
        // No parameters; the whole province and city list comes back in one response.
        Map<String, String> params = new HashMap<>();
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);

    }

    /**
     * 获取需求配置信息
     *
     * @param callback
     * @param tag
     */
    public static void getDemandConfig(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_demand_config";
        // Empty map, ungated, like getUserConfig.
        Map<String, String> params = new HashMap<>();
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取服务项目工序
     *
     * @param callback
     * @param tag
     */
    public static void getServiceProcess(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_process";
        // Empty map; the process list does not depend on a project id here.
        Map<String, String> params = new HashMap<>();
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);

    }

    /**
     * 获取项目名称
     *
     * @param projectId
     * @param callback
     * @param tag
     */
    public static void getProjectName(String projectId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_project_name";
        Map<String, String> params = new HashMap<>();
        // The project id goes under "id", and the response type is left to the raw callback.
        params.put("id", projectId);
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取扫描获取项目列表
     *
     * @param code
     * @param callback
     * @param tag
     */
    public static void getProjectByUniqId(String code, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_device_by_unqid";
        Map<String, String> params = new HashMap<>();
        // The scanned code is sent under "unqid", and despite the method name the endpoint name
        // refers to a device.
        params.put("unqid", code);
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);

    }

    /**
     * 获取精选文章
     *
     * @param callback
     * @param tag
     */
    public static void getArticleTop(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_article_top";
        // Fetches with no parameters, so there is no paging on this list.
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    /**
     * 获取所有文章
     *
     * @param callback
     * @param tag
     */
    public static void getArticle(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_article";
        // Also unpaged and parameterless, unlike getCommentList.
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    /**
     * 获取文章贴子
     *
     * @param page
     * @param id
     * @param callback
     * @param tag
     */
    public static void getCommentList(int page, String id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_comments";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Comments are requested with type "MEDIA" and paged by PAGEROWS, while addComments posts
        // its type as "media".
        params.put("type", "MEDIA");
        params.put("rows", PAGEROWS + "");
        params.put("page", page + "");
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 获取项目分享
     *
     * @param id
     * @param callback
     * @param tag
     */
    public static void getProjectShare(String id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_project_share";
        Map<String, String> params = new HashMap<>();
        // Single id parameter; ungated GET.
        params.put("id", id);
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void getMyDeviceList(OkHttpClientManager.ResultCallback callback, Object tag) {
        // An ungated, parameterless GET; compare getMyProjectList, which checks userFilter first.
        String api = "get_my_device";
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);
    }

    public static void getMyProjectList(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_my_project";

        // When userFilter returns false the method returns without sending and without touching
        // the callback, so a caller waiting for onAfter hears nothing.
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.getAsyn(SERVERURL + api, callback
                    , tag);
    }

    public static void getMyFavProjectList(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_project_collect";

        // Same gate and same silent return as getMyProjectList.
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.getAsyn(SERVERURL + api, callback
                    , tag);
    }

    public static void uploadFile(File file, OkHttpClientManager.ResultCallback callback, Object tag) {
        // The upload goes through a separate delegate that posts the file under the form field
        // "img" instead of a parameter map.
        String api = "img_save_to_file";
        // The try covers both getting the delegate and starting the post; an IOException from
        // either lands in the catch below.
        try {
            OkHttpClientManager.getUploadDelegate().
                    postAsyn(SERVERURL + api, "img", file, callback, tag);
        } catch (IOException e) {
            e.printStackTrace();
            // Reports the failure through the callback with a null request argument and then calls
            // onAfter, so callback must be non-null for this path.
            callback.onError(null, e);
            callback.onAfter();
        }

    }

    /**
     * 关注工程师
     *
     * @param userid
     * @param callback
     * @param tag
     */
    public static void attention(String userid, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "attention";
        Map<String, String> params = new HashMap<>();
        // Following an engineer is posted without a userFilter check, while cancelAttention below
        // is gated.
        params.put("id", userid);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 取消关注工程师
     *
     * @param userid
     * @param callback
     * @param tag
     */
    public static void cancelAttention(String userid, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "attention_cancel";
        Map<String, String> params = new HashMap<>();
        params.put("id", userid);
        // Only the cancel path is gated, so with userFilter false a follow can be sent but not
        // undone from here.
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    /**
     * Gathers project fields and two optional id lists into one form post, flattening each list
     * into indexed keys.
     */
    public static void addProject(String projectContect, String isPublic,
                                  String coverPath, List<String> categoryList,
                                  String userId, List<String> attentionList,
                                  String telephone, OkHttpClientManager.ResultCallback callback, Object tag) {

        String api = "add_project";
        Map<String, String> params = new HashMap<>();
        // "name" carries projectContect, and isPublic is sent as whatever string the caller
        // passed.
        params.put("name", projectContect);
        params.put("public", isPublic);
        params.put("image", coverPath);
        params.put("mobile", telephone);
        params.put("user_id", userId);
        // A null list is skipped and an empty one adds no keys; for categoryList ["3","7"] the map
        // gets ecategory[0]="3" and ecategory[1]="7", keeping list order.
        if (categoryList != null) {
            for (int i = 0; i < categoryList.size(); i++) {
                params.put("ecategory[" + i + "]", categoryList.get(i));
            }

        }
        if (attentionList != null) {
            for (int i = 0; i < attentionList.size(); i++) {
                // attentionList is flattened the same way under attention_id[i].
                params.put("attention_id[" + i + "]", attentionList.get(i));
            }
        }
        // The whole map is built before the gate, so a false userFilter discards it without
        // sending.
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    //    为项目添加设备
    public static void projectAddDevice(String projectId, String deviceId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "project_add_device";
        Map<String, String> params = new HashMap<>();
        // The project id goes under "id" and the device value under "uniqId".
        params.put("id", projectId);
        params.put("uniqId", deviceId);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void addProcess(String projectId, String processId, List<ProjectProcessEntity> processEntityList, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "process_add_image";
        Map<String, String> params = new HashMap<>();
        params.put("id", projectId);
        params.put("process_id", processId);
        // Each entity yields a pair with the same index, so image[i] and description[i] stay
        // matched; two entities give image[0], description[0], image[1] and description[1], and a
        // null or empty list gives none.
        if (processEntityList != null && processEntityList.size() > 0) {
            for (int i = 0; i < processEntityList.size(); i++) {
                params.put("image[" + i + "]", processEntityList.get(i).getImage());
                params.put("description[" + i + "]", processEntityList.get(i).getDescription());
            }
        }
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void commentProject(String projectId, String content, String point, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "project_appraise";
        Map<String, String> params = new HashMap<>();
        params.put("id", projectId);
        params.put("content", content);
        // point is passed as a string with no range check in this method.
        params.put("point", point);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void changeProjectStatus(String id, String status, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "change_project_status";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // status is forwarded unchanged; which values are accepted is up to the server.
        params.put("status", status);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void collectProject(String id, boolean isCollect, OkHttpClientManager.ResultCallback callback, Object tag) {
        // The flag picks the endpoint: true posts to "project_collect" and false to
        // "project_collect_cancel", both with the same id parameter.
        String api = isCollect ? "project_collect" : "project_collect_cancel";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void deletetProject(String id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "delete_project";
        Map<String, String> params = new HashMap<>();
        // Single id, gated by userFilter like the other project writes.
        params.put("id", id);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void processAddTagMessage(String phoneId, String x, String y, String msgText, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "process_image_add_message";
        Map<String, String> params = new HashMap<>();
        // phoneId goes under "id", and x and y are sent as the caller's strings with no parsing or
        // bounds check here.
        params.put("id", phoneId);
        params.put("x", x);
        params.put("y", y);
        params.put("content", msgText);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void deviceAddQRCode(String id, String uniqId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "device_set_qrcode";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The QR value is keyed "uniqId", matching projectAddDevice.
        params.put("uniqId", uniqId);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void addDemand(String province, String city, String location, String deviceName, String deviceCode, String year, String needTime, String contactDot, String contactPhone, List<String> imgPaths, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "add_demand";
        Map<String, String> params = new HashMap<>();
        // The server keys do not follow the argument names: province goes as "Location", location
        // as "Industry", deviceName as "SubIndustry", deviceCode as "Category", needTime as
        // "Interval" and contactDot as "remark", so swapping arguments at a call site moves values
        // between fields.
        params.put("Location", province);
        params.put("City", city);
        params.put("Industry", location);
        params.put("SubIndustry", deviceName);
        params.put("Category", deviceCode);
        params.put("Year", year);
        params.put("Interval", needTime);
        params.put("remark", contactDot);
        params.put("mobile", contactPhone);
        if (imgPaths != null) {
            // Image paths become path[0], path[1] and so on in list order, and a null list sends
            // none.
            for (int i = 0; i < imgPaths.size(); i++) {
                params.put("path[" + i + "]", imgPaths.get(i));
            }
        }
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);

    }

    public static void addComments(String id, String content, String parentId, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "add_comments";
        Map<String, String> params = new HashMap<>();
        // parentId is put into the map even when null, and type is fixed to "media".
        params.put("id", id);
        params.put("content", content);
        params.put("parent_id", parentId);
        params.put("type", "media");
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void saveUserInfo(String userName, String email, String experience, String gender, String iconUri, String selectedProvince, String selectedCity, String selfIntro, String selectedCompany, String imageUri, String signature, List<String> selectedExpertise, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "save_current_user_detail";
        Map<String, String> params = new HashMap<>();
        // As in addDemand, several keys differ from the argument names: userName as "realname",
        // gender as "sex", iconUri as "vipcard", selfIntro as "summary", selectedCompany as
        // "company_id", imageUri as "image" and signature as "uextend".
        params.put("realname", userName);
        params.put("email", email);
        params.put("experience", experience);
        params.put("sex", gender);
        params.put("vipcard", iconUri);
        params.put("province", selectedProvince);
        params.put("city", selectedCity);
        params.put("summary", selfIntro);
        params.put("company_id", selectedCompany);
        params.put("image", imageUri);
        params.put("uextend", signature);
        if (selectedExpertise != null) {
            for (int i = 0; i < selectedExpertise.size(); i++) {
                // Expertise ids become expertise[0], expertise[1] and so on, and a null list adds
                // none.
                params.put("expertise[" + i + "]", selectedExpertise.get(i));
            }
        }
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    /**
     * 请求修改密码验证码
     *
     * @param mobile
     * @param callback
     * @param tag
     */
    public static void sendModifySMSCode(String mobile, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {
        // The password-change SMS has its own endpoint and, unlike changePwd, is sent without the
        // userFilter gate.
        String api = "get_change_password_sms";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 请求找回密码验证码
     *
     * @param mobile
     * @param callback
     * @param tag
     */
    public static void sendFindSMSCode(String mobile, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {
        // The find-password SMS is also ungated, as is findPwd below.
        String api = "get_find_password_sms";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * 修改密码
     *
     * @param code
     * @param password
     * @param callback
     * @param tag
     */
    public static void changePwd(String code, String password, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {
        String api = "change_password";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("password", password);
        // changePwd is gated by userFilter, while findPwd sends the same two keys to its own
        // endpoint without the gate.
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    /**
     * 找回密码
     *
     * @param code
     * @param password
     * @param callback
     * @param tag
     */
    public static void findPwd(String code, String password, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {
        String api = "find_password";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("password", password);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void changeProcessImgContent(String id, String src, String desc, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {
        String api = "change_process_image_description";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The image is identified by id and src together, and the new text goes under "content".
        params.put("src", src);
        params.put("content", desc);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void addDeviceNameplateImg(String id, String imgUrl, OkHttpClientManager.ResultCallback<BaseResult> callback, Object tag) {
        String api = "device_set_nameplate_image";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The nameplate image address is sent under "img", without a userFilter gate.
        params.put("img", imgUrl);
        OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void deleteServiceContent(String id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "media_delete";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // A single id post, gated by userFilter.
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void feedBack(String versionName, String content, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "feedback";
        Map<String, String> params = new HashMap<>();
        params.put("ver", versionName);
        // The platform value is fixed to "ANDROID", while versionName comes from the caller.
        params.put("device", "ANDROID");
        params.put("content", content);
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);

    }

    public static void getDeviceVideo(int page, String select_type_id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_device_video";
        Map<String, String> params = new HashMap<>();
        // Filters by the category id sent as "ecategory_id" and pages by PAGEROWS, without a gate.
        params.put("ecategory_id", select_type_id);
        params.put("rows", PAGEROWS + "");
        params.put("page", page + "");
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void getDeviceFileCondition(String ecategory_id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_device_instructions_config";
        Map<String, String> params = new HashMap<>();
        // A single category id selects the filter configuration for the file list below.
        params.put("ecategory_id", ecategory_id);
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void getDeviceFile(int page, String factory_id, String category_id, String keyword, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_device_instructions";
        Map<String, String> params = new HashMap<>();
        // factory_id travels as "company_id", and a null keyword is still put into the map.
        params.put("company_id", factory_id);
        params.put("category_id", category_id);
        params.put("keyword", keyword);
        params.put("rows", PAGEROWS + "");
        params.put("page", page + "");
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    public static void getMineNeedsList(int page, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_my_demand";
        Map<String, String> params = new HashMap<>();
        // Sends a fixed rows value of "10000" with the caller's page, and the request is gated by
        // userFilter.
        params.put("rows", "10000");
        params.put("page", page + "");
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void getSetting(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "setting";

        // A parameterless, ungated GET.
        OkHttpClientManager.getAsyn(SERVERURL + api, callback
                , tag);

    }

    public static void version(OkHttpClientManager.ResultCallback callback, Object tag) {
        // The only request that bypasses SERVERURL: api already holds a full address, which is
        // fetched with no parameters.
        String api = "http://www.service-host.example/version.html";

        OkHttpClientManager.getAsyn(api, callback
                , tag);
    }

    public static void collectVideo(boolean isCancel, String id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "device_video_collect";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The flag is inverted into is_collect, so isCancel true sends "false" and isCancel false
        // sends "true" to a single endpoint, unlike collectProject, which switches endpoints.
        params.put("is_collect", isCancel ? "false" : "true");
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void collectFile(boolean isCancel, String id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "device_instruction_collect";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Same inversion as collectVideo, applied to device instructions.
        params.put("is_collect", isCancel ? "false" : "true");
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void getMyFavFile(int page, String factory_id, String category_id, String keyword, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_my_device_instructions";
        Map<String, String> params = new HashMap<>();
        // Uses the same keys and paging as getDeviceFile, but hits the "my" endpoint behind the
        // userFilter gate.
        params.put("company_id", factory_id);
        params.put("category_id", category_id);
        params.put("keyword", keyword);
        params.put("rows", PAGEROWS + "");
        params.put("page", page + "");
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void getMyFavVideo(int page, String select_type_id, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_my_device_video";
        Map<String, String> params = new HashMap<>();
        // Mirrors getDeviceVideo's parameters behind the userFilter gate.
        params.put("ecategory_id", select_type_id);
        params.put("rows", PAGEROWS + "");
        params.put("page", page + "");
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                    , tag);
    }

    public static void getEcategoryList(OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "get_ecategory_list";
        // Empty map and no gate, like the other configuration lookups.
        Map<String, String> params = new HashMap<>();
        OkHttpClientManager.getAsyn(SERVERURL + api, params, callback
                , tag);
    }

    /**
     * Flattens a list of equipment entries into nested bracket keys; unlike the other list-taking
     * methods it reads the list and each entry's images without null checks, so both must be
     * non-null before calling.
     */
    public static void requirementCommit(String phone, List<RequirementEquipmentEntity> requirementEquipmentEntityList, OkHttpClientManager.ResultCallback callback, Object tag) {
        String api = "requirement_commit";
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        for (int i = 0; i < requirementEquipmentEntityList.size(); i++) {
            // For entry 0 with two images the keys are equipment[0][ecategory],
            // equipment[0][description], equipment[0][nameplate], equipment[0][images][0] and
            // equipment[0][images][1].
            params.put("equipment[" + i + "][ecategory]", requirementEquipmentEntityList.get(i).getEcategory_id());
            params.put("equipment[" + i + "][description]", requirementEquipmentEntityList.get(i).getDescription());
            params.put("equipment[" + i + "][nameplate]", requirementEquipmentEntityList.get(i).getNameplate());
            // getImages() is called again on every pass, so it must keep returning the same list
            // while the loop runs.
            for (int j = 0; j < requirementEquipmentEntityList.get(i).getImages().size(); j++) {
                params.put("equipment[" + i + "][images][" + j + "]", requirementEquipmentEntityList.get(i).getImages().get(j));
            }
        }
        // The gate is checked only after all entries are flattened, so a false userFilter drops
        // the built map without sending.
        if (InterfaceHelper.userFilter())
            OkHttpClientManager.postAsyn(SERVERURL + api, params, callback
                    , tag);
    }


}
