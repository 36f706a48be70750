/*
 * Shared base for container logic that keeps a container's children ordered as headers, then body
 * components, then footers. getHeaderFooterPostion scans the children once into a four-entry index
 * summary. The position helpers clamp a requested insert position against that summary before
 * addHeader and addFooter pass it to BasicComponentLogic.add, where -1 means append. The delegate
 * logic objects are fetched from ObjectLogicFactory when an instance is constructed.
 */
package jet.reportLogic.objectLogic;

import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptHeaderPanel;

abstract class ContainerLogicImpl
{

    protected BasicComponentLogic basicComponentLogic;
    protected SimpleComponentLogic simpleComponentLogic;

    ContainerLogicImpl()
    {
        basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
        simpleComponentLogic = ObjectLogicFactory.getSimpleComponentLogic();
    }

    /**
     * Returns {child count, first header index, first body index, first footer index}, with -1 for
     * any absent part. Only a leading run of headers counts, and a footer is found only directly
     * after the body run. So [H, H, B, F] gives {4, 0, 2, 3}, while a container starting with a
     * body child gives -1 for the header.
     */
    protected int[] getHeaderFooterPostion(JetContainable parent)
    {
        int result[] = {
            0, -1, -1, -1
        };
        Vector children = parent.getChildren();
        if(children != null)
        {
            int size = children.size();
            result[0] = size;
            int index;
            for(index = 0; index < size && (children.elementAt(index) instanceof JetRptHeaderPanel); index++)
            {
                if(result[1] == -1)
                {
                    result[1] = index;
                }
            }

            for(; index < size && !(children.elementAt(index) instanceof JetRptHeaderPanel) && !(children.elementAt(index) instanceof JetRptFooterPanel); index++)
            {
                if(result[2] == -1)
                {
                    result[2] = index;
                }
            }

            if(index < size && (children.elementAt(index) instanceof JetRptFooterPanel) && result[3] == -1)
            {
                result[3] = index;
            }
        }
        return result;
    }

    protected void addHeader(JetContainable parent, JetRptHeaderPanel header, int pos)
    {
        int positionArray[] = getHeaderFooterPostion(parent);
        pos = getAvailabeHeaderPosition(positionArray, pos);
        basicComponentLogic.add(parent, header, pos);
    }

    /**
     * An empty container, or one with no body and no footer, gives -1 (append). Otherwise any
     * position outside 0 up to the first body index (or the first footer when there is no body)
     * becomes that index. Example: {3, 0, 1, 2} with pos 5 inserts at 1, just before the body.
     */
    protected int getAvailabeHeaderPosition(int headerPostion[], int pos)
    {
        if(headerPostion[0] == 0)
        {
            pos = -1;
        } else
        {
            int maxPos = headerPostion[2] != -1 ? headerPostion[2] : headerPostion[3];
            if(maxPos < 0 || (pos > maxPos || pos < 0))
                pos = maxPos;
        }
        return pos;
    }

    protected void addFooter(JetContainable parent, JetRptFooterPanel footer, int pos)
    {
        int positionArray[] = getHeaderFooterPostion(parent);
        pos = checkFooterPosition(positionArray, pos);
        basicComponentLogic.add(parent, footer, pos);
    }

    /**
     * Positions past the end, before the first footer, or negative become -1 (append). Without a
     * footer the second test rejects only negatives, so any index below the count stays. Example:
     * {4, 0, 1, 2} keeps pos 3 but turns pos 1 into -1.
     */
    private int checkFooterPosition(int positionArray[], int pos)
    {
        if(pos >= positionArray[0] || pos < positionArray[3] || pos < 0)
            pos = -1;
        return pos;
    }

    /**
     * Clamps pos into the body range. Example: with {4, 0, 1, 3}, pos 0 becomes 1, pos 3 stays,
     * and pos 5 or -2 become 3, the first footer. Without a footer, an out-of-range pos becomes
     * -1; without both body and footer, any pos becomes -1.
     */
    protected int getAvailabelBodyPos(int positionArray[], int pos)
    {
        if(pos < 0)
            pos = positionArray[3];
        else
        if(pos >= positionArray[0])
            pos = positionArray[3];
        else
        if(positionArray[3] == -1)
        {
            if(positionArray[2] == -1)
                pos = -1;
            else
            if(pos < positionArray[2])
                pos = positionArray[2];
        } else
        if(pos > positionArray[3])
            pos = positionArray[3];
        else
        if(pos < (positionArray[2] != -1 ? positionArray[2] : positionArray[3]))
            pos = positionArray[2] != -1 ? positionArray[2] : positionArray[3];
        return pos;
    }

    /**
     * Collects the outermost data containers in child order. A data container is added without
     * looking inside it, while any other container is searched recursively.
     */
    protected void getOutestDataContainerComponents(JetContainable parent, List result)
    {
        if(parent.getChildren() == null)
            return;
        for(Object obj : parent.getChildren())
        {
            if(ObjectLogicFactory.getDataContainerLogic().isDataContainerComponent(obj))
            {
                result.add(obj);
            }
            else if(obj instanceof JetContainable)
            {
                getOutestDataContainerComponents((JetContainable)obj, result);
            }
        }
    }
}
