// Stand-in for the jp.hishidama zip library (not served by any registry), handing the work on to
// zip4j. Only what RNZipUtils calls is here.
package jp.hishidama.zip

/**
 * One entry of the zip, named as it is stored in the archive.
 */
class ZipEntry(val name: String)
