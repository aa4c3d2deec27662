package austin.austinBeans;

/** A text the user enters, kept as the bean's name and labelled by its type ("Catalog View Name"). */
public class StringBean extends AustinBean {
}
