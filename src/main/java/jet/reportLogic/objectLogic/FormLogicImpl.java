/*
 * Keeps track of which report components belong to a JetRptForm by storing their instance names in
 * the form's formComps name list. addObjectToForm admits an object only if canAddToForm and
 * isLegalFormMember accept it. It then removes the name from any other form that
 * getObjectBelongFrom finds holding it, and goes on to the object's children. Both the legality
 * check and the membership lookup rely on getLegalityFromContainer, which asks BasicComponentLogic
 * for the JetRptForm objects found on the deep traversal of the root report. getFromContainObjects
 * turns stored names back into objects by resolving them against the form's root.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.controls.JetVector;
import jet.report.JRObjectTemplate;
import jet.report.JetRptForm;
import jet.report.JetRptObject;
import jet.reportset.JetRptReport;

class FormLogicImpl implements FormLogic {

    public JetRptForm createForm() {
        // Each new form is made editable before it is handed back.
        JetRptForm form = new JetRptForm();
        form.setEditable();
        return form;
    }

    /**
     * 将vector中的component直接放到form中,而不检测component之间的层次关系
     * @param form JetRptForm
     * @param v Vector
     */
    public void addObjectsToForm(JetRptForm form, Vector v) {
        for (int i = 0; i < v.size(); i++) {
            // Every element must be a JetRptObject, or the cast throws ClassCastException.
            addObjectToForm(form, (JetRptObject) v.elementAt(i));
        }
    }

    /**
     * 将这些component按照树形结构顺序放在窗体中
     * @param form JetRptForm
     * @param obj JetRptObject
     */
    public void addObjectToForm(JetRptForm form, JetRptObject obj) {

        Vector v = null;

        // Only a JRObjectTemplate with a non-null mode passes this test; a rejected object is not
        // added, but its children are still visited below.
        if (canAddToForm(obj)) {

            // 验证合法性，得到obj和form实际上离自己最近的共同元素且不能夹一个窗体
            if (isLegalFormMember(form, obj)) {

                // Membership is held as instance names, not object references, so renaming a
                // component without updating this list breaks the link.
                JetVector nameVector = form.formComps;

                // A name already in this form is neither added again nor removed from another
                // form.
                if (nameVector.get().indexOf(obj.getInstName()) == -1) {

                    // 删除这个对象在原来的窗体下的定义
                    JetRptForm oldform;

                    if ((oldform = getObjectBelongFrom(obj)) != null) {

                        // Removing the name from the old form first keeps the object from being
                        // listed under two of these forms at once.
                        deleteObjectFromForm(oldform, obj);
                    }

                    nameVector.add(obj.getInstName());
                }
            }
        }

        // Children are handled after the object itself, so a container and its contents go to the
        // same form.
        v = obj.getChildren();

        if (v != null) {

            // 对于container，不能单独地进行form的管理，应该递归地处理所有的component。
            for (int i = 0; i < v.size(); i++) {

                addObjectsToForm(form, v);
            }
        }
    }

    /**
     * 将这些组件从form中删除
     * @param vector Vector
     * @param form JetRptForm
     */
    public void deleteObjectsFromForm(JetRptForm form, Vector vector) {
        for (int i = 0; i < vector.size(); i++) {
            deleteObjectFromForm(form, (JetRptObject) vector.elementAt(i));
        }
    }

    public void deleteObjectFromForm(JetRptForm form, JetRptObject obj) {
        JetVector v = form.formComps;
        v.get().remove(obj.getInstName());
    }

    public JetRptForm getObjectBelongFrom(JetRptObject obj) {

        JetRptForm form;
        Vector v = new Vector();

        v.add(obj);

        // 得到包含该正确的form子树
        v = getLegalityFromContainer(v);

        for (int i = 0; i < v.size(); i++) {

            // The cast holds because getLegalityFromContainer asks only for JetRptForm objects;
            // the first form whose list holds the name wins, and null means no candidate form
            // lists it.
            form = (JetRptForm) v.elementAt(i);
            if (form.formComps.get().indexOf(obj.getInstName()) != -1) {

                return form;
            }
        }
        return null;
    }

    public Vector getFromContainObjects(JetRptForm form) {

        Vector v = new Vector();
        JetRptObject root = (JetRptObject) JetObject.getRoot(form);

        if (root instanceof JetRootable) {

            JetObject tmp;
            Vector compVector = form.formComps.get();

            for (int i = 0; i < compVector.size(); i++) {

                // Names that no longer resolve to an object under the root are skipped rather than
                // reported.
                tmp = root.nameToObject((String) compVector.elementAt(i));

                if (tmp != null) {
                    v.add(tmp);
                }
            }
            return v;
        }

        // A root that is not JetRootable cannot resolve names, so the result is an empty vector.
        return v;
    }

    /**
     * 取form合法父容器
     * @param v Vector
     * @return Vector
     */
    public Vector getLegalityFromContainer(Vector v) {

        if ((v == null) || (v.size() == 0)) {

            return new Vector(0);
        }

        // 取组件层次
        BasicComponentLogic basicLogic = ObjectLogicFactory.getBasicComponentLogic();

        // 取report
        ReportLogic reportLogic = ObjectLogicFactory.getReportLogic();
        // Only the first element picks the report; all objects in v are assumed to share that root
        // report.
        JetRptReport report = reportLogic.getRootReport((JetRptObject) v.get(0));

        if (report == null) {
            return new Vector(0); // 怎么可能呢
        }

        return basicLogic.getObjectsOnDeepTravelTree(report, JetRptForm.class, v);
    }

    /* 判断在form中的组件在form中的组件是否合法 */
    private boolean isLegalFormMember(JetRptForm form, JetRptObject obj) {

        // A form with no parent, a root that is not JetRootable, or an object under a different
        // root is rejected before the costlier tree search.
        if ((JetRptObject) form.getParent() == null) {
            return false;
        }

        JetObject root = JetObject.getRoot(form);

        if (!(root instanceof JetRootable)) {
            return false;
        }

        if (JetObject.getRoot(obj) != root) {
            return false;
        }

        Vector v = new Vector();

        v.add(obj);

        // 计算对象的所有合法祖先
        v = getLegalityFromContainer(v);

        for (int i = 0; i < v.size(); i++) {

            // Identity comparison: the form must be the very instance found among the object's
            // candidate forms.
            if (v.elementAt(i) == form) {
                return true;
            }
        }

        return false;
    }

    public Vector getFormNodes(JetRptObject header) {
        Vector v = new Vector();
        // Only direct children are scanned, so a form nested deeper under the header is not
        // returned.
        Vector ret = header.getChildren();
        for (int i = 0; i < ret.size(); i++) {
            if (ret.elementAt(i) instanceof JetRptForm) {
                v.add(ret.elementAt(i));
            }
        }
        return v;
    }

    public boolean canAddToForm(JetRptObject header) {
        if (header instanceof JRObjectTemplate) {
            if (((JRObjectTemplate) header).getJetRptMode() != null) {
                return true;
            }
        }
        return false;
    }
    
}
