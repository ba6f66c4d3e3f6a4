/*
 * Test-only REST endpoints under /opt-test, active only with the opt-test profile. Each is
 * annotated with @OptLog and changes data through MyBatis-Plus mappers in its own way. The
 * patterns are an insert, update and delete together; updates to two tables; a parent with child
 * rows; an update by condition plus an insert; and an insert followed by an exception.
 * OptLogJobTest calls them and checks what the logging records.
 */
package cn.galtanex.applet.opt;

import cn.galtanex.applet.biz.system.entity.DictData;
import cn.galtanex.applet.biz.system.mapper.DictDataMapper;
import cn.galtanex.applet.common.annotation.OptLog;
import cn.galtanex.applet.common.enums.BusinessType;
import cn.galtanex.applet.opt.mapper.OptTestItemMapper;
import cn.galtanex.applet.opt.mapper.OptTestPartMapper;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试中应用自己的接口（只在 opt-test 环境）
 */
@Profile("opt-test")
@RestController
@RequestMapping("/opt-test")
@Tag(name = "opt-test", description = "字典维护")
public class OptTestController {
    @Resource
    private DictDataMapper dictDataMapper;
    @Resource
    private OptTestItemMapper itemMapper;
    @Resource
    private OptTestPartMapper partMapper;

    @OptLog(title = "维护字典", bizType = BusinessType.UPDATE)
    @PostMapping("/dict/{label}")
    public String dict(@RequestBody DictData add, @PathVariable String label, @RequestParam String updateId,
                       @RequestParam String deleteId, @RequestParam String itemId) {
        dictDataMapper.insert(add);
        // Only id and label are set, so the diff the test reads shows just the label going from
        // old to new.
        DictData upd = new DictData();
        upd.setId(updateId);
        upd.setDictLabel(label);
        dictDataMapper.updateById(upd);
        dictDataMapper.deleteById(deleteId);
        // Mapper call whose change the test expects to produce no diff row.
        itemMapper.rename(itemId, label);
        return "ok:" + label;
    }

    @OptLog(module = "测试", title = "两表修改")
    @GetMapping("/both")
    public String both(@RequestParam String dictId, @RequestParam String itemId) {
        DictData d = new DictData();
        d.setId(dictId);
        d.setDictLabel("both");
        dictDataMapper.updateById(d);
        OptTestItem item = new OptTestItem();
        item.setId(itemId);
        item.setName("both");
        // secret does change in the table, but OptTestItem marks it to be left out of the log.
        item.setSecret("changed");
        itemMapper.updateById(item);
        return "ok";
    }

    @OptLog(title = "字典与子项")
    @PostMapping("/form")
    public String form(@RequestBody OptTestForm form) {
        DictData d = new DictData();
        d.setId(form.getDictId());
        d.setDictLabel(form.getLabel());
        dictDataMapper.updateById(d);
        // Each child gets the parent's dictId before insert, the field that @OptTie on
        // OptTestForm.items names as foreignName.
        form.getItems().forEach(item -> {
            item.setDictId(form.getDictId());
            itemMapper.insert(item);
        });
        return "ok";
    }

    @OptLog(title = "按条件修改、新增无表名注解的实体")
    @PostMapping("/wrapper")
    public String wrapper() {
        DictData d = new DictData();
        d.setDictLabel("按条件");
        // The entity holds only the new label and the wrapper picks rows by dict_type, so no id is
        // known before the update runs.
        dictDataMapper.update(d, Wrappers.<DictData>lambdaUpdate().eq(DictData::getDictType, "opt_wrap"));
        OptTestPart part = new OptTestPart();
        part.setName("部件");
        partMapper.insert(part);
        return "ok";
    }

    @OptLog(title = "保存失败")
    @PostMapping("/fail")
    public String fail(@RequestBody DictData add) {
        // The insert runs before the throw; the test checks only the log status and the error
        // message.
        dictDataMapper.insert(add);
        throw new IllegalStateException("保存失败");
    }
}
