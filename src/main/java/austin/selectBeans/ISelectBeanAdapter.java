package austin.selectBeans;

/** A select bean that says which "doit" value its form posts (SelectBean is one). */
public interface ISelectBeanAdapter extends ISelectBean {
    String getSelectBeanString();
}
