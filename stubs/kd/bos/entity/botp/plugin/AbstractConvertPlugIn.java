// Stand-in of the host platform's API (not the real platform): the base of a bill-conversion plug-in; the host sets the source and target types.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public abstract class AbstractConvertPlugIn {

    private MainEntityType srcMainType;

    private MainEntityType tgtMainType;

    public MainEntityType getSrcMainType() {
        return srcMainType;
    }

    public void setSrcMainType(MainEntityType srcMainType) {
        this.srcMainType = srcMainType;
    }

    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    public void setTgtMainType(MainEntityType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
