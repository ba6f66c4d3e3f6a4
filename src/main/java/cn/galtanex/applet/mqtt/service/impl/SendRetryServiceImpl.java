/*
 * Default SendRetryService: fail returns false, meaning the send is given up without retrying, and
 * recover does nothing.
 */
package cn.galtanex.applet.mqtt.service.impl;

import cn.galtanex.applet.mqtt.service.SendRetryService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnSingleCandidate(SendRetryService.class)
public class SendRetryServiceImpl implements SendRetryService {
    @Override
    public boolean fail(String optId) {
        return false;
    }

    @Override
    public void recover(String optId) {

    }
}
