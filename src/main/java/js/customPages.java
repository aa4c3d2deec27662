/*
 * Writes, as JavaScript, the left pane module that lists the application scripts the session user
 * may run. _jspService first collects the allowed script names from the user's roles. It then
 * always writes the module's definition, with the names as a JavaScript array of quoted strings.
 * With no context or an invalid login, that array is empty. Each name becomes a link that opens
 * utils/custom_page.jsp in the right frame.
 */
package js;

import austin.context.AustinContext;
import austin.enum_.gen.ScriptTypeEnum;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRsmRoleToScriptMap;
import austin.gendb.GenSecRsmRoleToScriptMapTable;
import austin.interpreter.util.ScriptManager;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
import austin.util.StringUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The left pane's "Trigo Applications" module (CustomPagesModule): the application scripts the
 * session user may run, as the main frame's application menu gives them (every one to a role
 * holding Admin__access, else those mapped to the user's roles), each opened in the right frame by
 * utils/custom_page.jsp.
 */
public class customPages extends org.apache.jasper.runtime.HttpJspBase {

  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
    response.setContentType("text/javascript; charset=UTF-8");
    PrintWriter out = response.getWriter();
    // getSession creates a session when none exists; a missing context only leaves the script list
    // empty.
    AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
    StringBuffer names = new StringBuffer();
    try {
      if (ctx != null && ctx.getSecurityContext().isValid()) {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        int companyId = ctx.getCompanyId();
        boolean admin = false;
        Set<String> mapped = new HashSet<String>();
        GenSecRolRole[] roles = sec.getRolesForUser(((IUserData) sec).getUserId(), companyId);
        for (int i = 0; roles != null && i < roles.length; i++) {
          // One role holding Admin__access allows every script. Roles without it add their mapped
          // script names, so a user with role A mapped to x and admin role B gets all scripts.
          if (sec.hasAccessToObjectActionForRole(roles[i].getRoleId(), ObjectActionInfo.Admin__access)) {
            admin = true;
          } else {
            GenSecRsmRoleToScriptMap[] map = GenSecRsmRoleToScriptMapTable.getByRoleId(ctx, companyId, roles[i].getRoleId());
            for (int j = 0; map != null && j < map.length; j++) mapped.add(map[j].getScriptName());
          }
        }
        String[] scripts = new ScriptManager(ctx).getScriptNames(ScriptTypeEnum.TRIGO_APP_ENUM);
        for (int i = 0; scripts != null && i < scripts.length; i++) {
          // Names are escaped for JavaScript, quoted and joined with commas: scripts x, y and z
          // with only y mapped give "y".
          if (admin || mapped.contains(scripts[i])) names.append(names.length() == 0 ? "" : ", ").append('"').append(StringUtils.escapeForJS(scripts[i])).append('"');
        }
      }
    } catch (Exception e) {
      // A failure becomes an IOException before any script text is written. The database context
      // is cleaned up whenever a context exists.
      throw new java.io.IOException(e);
    } finally {
      if (ctx != null) ctx.getDBContext().cleanUp();
    }
    out.println("Module.classes[\"Trigo Applications\"] = \"CustomPagesModule\";");
    out.println("function CustomPagesModule(id) {\n    CustomPagesModule.instance = this;\n    this.id = id;\n    this.TYPE = \"APPLICATIONS\";\n}");
    out.println("CustomPagesModule.prototype = new Module();");
    // The collected names fill the array that toString reads. It builds each menu link with the
    // name URL-encoded in the href and passed through escapeXML as the link text.
    out.println("CustomPagesModule.scripts = [" + names + "];");
    out.println("CustomPagesModule.prototype.getTitle = function () {\n    return GENERAL_INFO_APPLICATIONS_JS;\n};");
    out.println("CustomPagesModule.prototype.getMoniker = function () {\n    return \"Trigo Applications\";\n};");
    out.println("CustomPagesModule.prototype.toString = function () {\n    var s = \"\";\n"
      + "    for (var i = 0; i < CustomPagesModule.scripts.length; i++) {\n"
      + "        s += \"<a class=popupMenu target=rightframe href='/utils/custom_page.jsp?script_name=\" + encodeURIComponent(CustomPagesModule.scripts[i]) + \"'>\"\n"
      + "            + escapeXML(CustomPagesModule.scripts[i]) + \"</a><br>\";\n    }\n    return s;\n};");
  }
}
