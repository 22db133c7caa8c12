/*
 * Lists page operations, each paired with a fixed integer code from 0 to 6 in declaration order.
 */
package app.filelist.db;

public enum PageOperation {

    EXTRACT(0), SPLIT(1), ENCRYPT(2), COMPRESS(3), NCOPY(4)
    , COPY(5), ARRPAGES(6);

    public final int code;

    PageOperation(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

}
