package cn.galtanex.applet.vmt.service;

import cn.galtanex.applet.vmt.model.cb.SrsCallbackPlay;
import cn.galtanex.applet.vmt.model.cb.SrsCallbackPublish;
import cn.galtanex.applet.vmt.model.cb.SrsCallbackResult;
import cn.galtanex.applet.vmt.model.cb.ZlmCallbackPlayPublish;
import cn.galtanex.applet.vmt.model.cb.ZlmCallbackResult;

/**
 * SRS has separate publish and play callbacks, while ZLM shares one method and one payload type
 * for both, told apart by the play flag.
 */
public interface VmtCallbackService {

    /**
     * @description srs推流准备回调
     * @param publish 推流回调参数
     * @return cn.galtanex.applet.vmt.model.cb.SrsCallbackResult
     */
    SrsCallbackResult callbackPublish(SrsCallbackPublish publish);

    /**
     * @description srs播放回调
     * @param play 拉流回调参数
     * @return cn.galtanex.applet.vmt.model.cb.SrsCallbackResult
     */
    SrsCallbackResult callbackPlay(SrsCallbackPlay play);

    /**
     * @description zlm推/拉流回调
     * @param play true-拉流，false-推流
     * @param callback 推/拉流回调参数
     * @return cn.galtanex.applet.vmt.model.cb.ZlmCallbackResult
     */
    ZlmCallbackResult zlmCallback(boolean play, ZlmCallbackPlayPublish callback);
}
