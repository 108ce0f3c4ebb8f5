package com.prirevio.core.bean

data class DiskData(
    var id: Int = 0,
    var domain: String = "",
    var md5: String = "",
    var mod_time: Int = 0,
    var retcode: Int = 0,
    var retmsg: String = "",
    var scene: String = "",
    var scenes: String = "",
    var size: Long = 0L,
    var src: String = "",
    var dir_name:String = "",
    var take_code:String = "",
    var password:String = "",
    var url: String = "",
    var create_at:Int = 0,
    var isSelected:Boolean = false,
){
     // Falls back to the last path segment of the url when no name was set
     var name: String = ""
         get() {
             return if (field.isEmpty()) {
                 // With no slash, lastIndexOf gives -1, so the whole url is kept; "a/b/c.txt"
                 // gives "c.txt", and an empty url gives "".
                 url.substring(url.lastIndexOf("/")+1)
             } else
                 field
         }

     // Extension taken from the name, after the last dot
     var type: String = ""
         get() {
             // A name without a dot yields the whole name, not an empty string: "readme" gives
             // "readme", "c.tar.gz" gives "gz".
             return name.substring(name.lastIndexOf(".")+1)
         }
     /**
      * Starts at -1, outside the range of any count of bytes.
      */
     var done:Long = -1
     var path: String = ""
}
