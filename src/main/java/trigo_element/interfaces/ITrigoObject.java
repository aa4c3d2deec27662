package trigo_element.interfaces;

/** An object of the model a script may be given (an item, a category). */
public interface ITrigoObject {

    /** The ScriptContextEnum naming the variable a script is given the object as ("item", "category"). */
    Object getScriptContextType();
}
