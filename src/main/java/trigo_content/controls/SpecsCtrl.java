package trigo_content.controls;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.SpecTypeEnum;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.util.ArrayList;
import java.util.List;

/** A drop-down of the company's specs of a type, the given one selected; with noneOption a first empty option. */
public class SpecsCtrl extends SelectInputCtrl {

    /** A drop-down with the first empty option (no spec chosen). */
    public SpecsCtrl(AustinContext ctx, String name, String selectedId, SpecTypeEnum type) throws Exception {
        // This constructor always includes the empty option.
        this(ctx, name, selectedId, type, true);
    }

    public SpecsCtrl(AustinContext ctx, String name, String selectedId, SpecTypeEnum type, boolean noneOption) throws Exception {
        super(ctx, name);
        List<String> names = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (String[] s : QueryExec.getSpecsOfCompany(ctx, ctx.getCompanyId())) {
            // Each row is read as the id in column 0, the name in column 1 and the type in column
            // 2. Only rows whose type equals type.db become options.
            if (type.db.equals(s[2])) {
                names.add(s[1]);
                ids.add(s[0]);
            }
        }
        setOptions(names.toArray(new String[0]), ids.toArray(new String[0]));
        setNoneOptionIncluded(noneOption);
        // This is set after the options so the selected id can match one of them.
        setValue(selectedId);
    }
}
