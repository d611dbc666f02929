// Stand-in for the spinner dialog library's callback (not served here).
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
