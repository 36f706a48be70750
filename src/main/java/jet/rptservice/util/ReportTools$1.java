/*
 * Empty package-private class with no members.
 */
package jet.rptservice.util;

class ReportTools$1
{
}
