/*
 * Answers publish and play callbacks in two request formats by checking the request's token
 * parameter against its stream with VmtUtil.verificationToken and wrapping the boolean verdict in
 * the matching result type. The first argument tells the check whether the request is a publish
 * (true) or a play (false).
 */
package cn.galtanex.applet.vmt.service.impl;

import cn.galtanex.applet.vmt.engine.VmtUtil;
import cn.galtanex.applet.vmt.model.cb.SrsCallbackPlay;
import cn.galtanex.applet.vmt.model.cb.SrsCallbackPublish;
import cn.galtanex.applet.vmt.model.cb.SrsCallbackResult;
import cn.galtanex.applet.vmt.model.cb.ZlmCallbackPlayPublish;
import cn.galtanex.applet.vmt.model.cb.ZlmCallbackResult;
import cn.galtanex.applet.vmt.service.VmtCallbackService;

import org.springframework.stereotype.Service;

@Service
public class VmtCallbackServiceImpl implements VmtCallbackService {
    @Override
    public SrsCallbackResult callbackPublish(SrsCallbackPublish params) {
        boolean result = VmtUtil.verificationToken(true, params.getParam(), params.getStream());
        return new SrsCallbackResult(result);
    }

    @Override
    public SrsCallbackResult callbackPlay(SrsCallbackPlay params) {
        boolean result = VmtUtil.verificationToken(false, params.getParam(), params.getStream());
        return new SrsCallbackResult(result);
    }

    @Override
    public ZlmCallbackResult zlmCallback(boolean play, ZlmCallbackPlayPublish params) {
        // Negated so that play=true passes false, as callbackPlay does, and play=false passes
        // true, as callbackPublish does.
        boolean result = VmtUtil.verificationToken(!play, params.getParams(), params.getStream());
        return new ZlmCallbackResult(result);
    }

}
