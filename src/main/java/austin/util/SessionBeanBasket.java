package austin.util;

import austin.austinBeans.AustinBean;
import austin.austinBeans.StringBean;
import austin.context.AustinContext;

/**
 * The austin beans of a session, by kind and name, kept in its session context so the pages of a
 * task share them. An area adds a getter per bean kind it uses, such as
 * {@code public static CatalogBean getCtg(AustinContext ctx, String name) { return (CatalogBean) getBean(ctx, CatalogBean.class, name); }}.
 */
public class SessionBeanBasket {

    /** The session's bean of the class under the name, made on first use. */
    public static AustinBean getBean(AustinContext ctx, Class<? extends AustinBean> beanClass, String name) {
        String key = "austinBean:" + beanClass.getName() + ":" + name;
        synchronized (ctx.getSessionContext()) {
            AustinBean bean = (AustinBean) ctx.getSessionContext().getFromSession(key);
            if (bean == null) {
                try {
                    bean = beanClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                bean.setType(name);
                ctx.getSessionContext().saveIntoSession(key, bean);
            }
            return bean;
        }
    }

    /** The session's text of the name; its type is the name ("Catalog View Name"). */
    public static StringBean getStringBean(AustinContext ctx, String name) {
        return (StringBean) getBean(ctx, StringBean.class, name);
    }

    /** The session's object bean of the name. */
    public static austin.austinBeans.ObjectBean getObjectBean(AustinContext ctx, String name) {
        return (austin.austinBeans.ObjectBean) getBean(ctx, austin.austinBeans.ObjectBean.class, name);
    }
}
