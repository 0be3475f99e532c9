/*
 * Runs a bundled ffmpeg binary on a media file and parses the stream description it prints into
 * public string fields covering the container, video, audio and tags. retrieveVideoInfo is the
 * single entry point: it resets most fields to placeholders, collects the process's error stream
 * line by line, and pulls values out between fixed text markers with Utils.extractBetween. A '|'
 * is appended to each line before its newline, so '|' can act as the end-of-line marker in the
 * extractions. Callers read the fields after the call returns; an exception is printed and leaves
 * whatever fields were set so far.
 */
package com.zennerix.coddyconverter;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.Utils;

// This class runs every time a file is given to it to evaluate metadata.
public class metaVideoRetriever extends Activity implements Serializable {



    //globals
    private String tag = "metaVideoRetriever";
    private String ffmpegOutput ="";
    public String filePath;
    public String duration;
    public String format;
    public String creationTime;
    public String bitrate;
    public String frameRate;
    public String resolution;
    public String videoInfo;
    public String audioInfo;
    public String audioCodec;
    public String audioBitrate;
    public String videoCodec;
    public String rotation;
    public String displayRotation;
    /**
     * Set only when a 'Metadata' header appears in the output; otherwise the tag fields stay '-'.
     */
    public boolean hasMetadata = false;
    public String artist;
    public String title;
    public String genre;
    public String album;
    public String track;
    public String date;
    public String sampleRate;
    public String channels;

    //constructor
    public metaVideoRetriever(){


    }

    // this method requires the actual filepath to return metadata
    public final void retrieveVideoInfo(String thefile) {
        try {


            // Resetting the fields first means a file that yields no output, or a failure before
            // parsing, leaves '-' placeholders instead of values from a previous file; format
            // starts empty rather than '-'.
            this.filePath = thefile;
            ffmpegOutput ="";
            format = "";
            creationTime = "-";
            duration = "-";
            videoCodec = "-";
            audioCodec = "-";
            resolution = "-";
            bitrate = "-";
            frameRate = "-";
            sampleRate = "-";
            channels = "-";
            audioBitrate = "-";
            title = "-";
            genre = "-";
            album = "-";
            track = "-";
            artist = "-";
            date = "-";
            hasMetadata = false;





            List<String> cmd = new ArrayList<>();
            // The binary must already exist at this fixed path in the app's private files
            // directory; if exec fails, the catch below leaves the placeholder values.
            cmd.add ("/data/data/com.zennerix.coddyconverter/files/ffmpeg");
            cmd.add ( "-i");
            cmd.add (thefile);


            Process process = Runtime.getRuntime().exec(Utils.toStringArray(cmd));
            // ffmpeg run with only -i prints the stream description to stderr, so that is the
            // stream read here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line = reader.readLine();
            while (line!= null){
                Log.d(tag,line);
                // The '|' appended to each line is the end marker that most of the extractBetween
                // calls below rely on.
                ffmpegOutput = ffmpegOutput + line + "|\n";
                line = reader.readLine();
            }
            reader.close();
            process.destroy();



            if (ffmpegOutput.length()>0){

                format = Utils.extractBetween(ffmpegOutput, "Input #0, ", ", from");
                //Video: mpeg4 (Simple Profile) (mp4v / 0x7634706D), yuv420p, 176x144 [SAR 1:1 DAR 11:9], 128 kb / s, 12 fps, 12 tbr, 12288 tbn, 12 tbc
                videoInfo = Utils.extractBetween(ffmpegOutput, "Video: ","|");
                if (videoInfo.length()>0) {
                    // With the sample line above, splitting on commas gives the codec part 'mpeg4
                    // (Simple Profile) ...' at index 0, the resolution token ' 176x144 [SAR 1:1
                    // DAR 11:9]' with its leading space at index 2, and ' 12 fps' as the first
                    // token containing 'fps'.
                    String[] temp = videoInfo.split(",");


                    if (temp.length > 0) {
                        videoCodec = temp[0];
                        if (temp.length > 2) {
                            resolution = temp[2];
                        }
                        int i = 0;
                        for (i = 0; i < temp.length; i++) {
                            if (temp[i].contains("fps")) {
                                frameRate = temp[i];
                                break;
                            }
                        }
                    }
                }

                //Audio: dts (DTS_96/24), 48000 Hz, stereo, fltp, 1536 kb/s (default)


                audioInfo = Utils.extractBetween(ffmpegOutput, "Audio: ", "|");
                creationTime = Utils.extractBetween(ffmpegOutput, "creation_time   :", "|");
                creationTime = creationTime.trim();

                //Duration: 2 min 39 s 84 ms, start: 0.000000, bitrate: 440 kb/s
                duration = Utils.extractBetween(ffmpegOutput, "Duration:", ".");
                duration = duration.trim();
                // Stops at the first comma, so for the audio sample above this is 'dts
                // (DTS_96/24)' with its profile still attached.
                audioCodec = Utils.extractBetween(ffmpegOutput, "Audio: ", ",");
                bitrate = Utils.extractBetween(ffmpegOutput, "bitrate: ", "|");

                rotation = Utils.extractBetween(ffmpegOutput, "rotate          : ", "|");
                rotation = rotation.trim();

                displayRotation = Utils.extractBetween(ffmpegOutput, "displaymatrix: rotation of ", ".");
                displayRotation = displayRotation.trim();


                //format video info
                videoInfo = videoInfo.replace("(default)", "");
                // Rebuilds videoInfo for display: the first token is cut before its first '(' and
                // upper-cased, and later tokens are kept unless they contain tbr, tbc, tbn, SAR or
                // DAR. The sample line becomes 'MPEG4 , yuv420p, 128 kb / s, 12 fps'; the
                // resolution token is dropped too because it contains SAR.
                if(videoInfo.length()>0){
                    String[] temp = videoInfo.split(",");
                    int i = 0;
                    for (String item : temp) {
                        System.out.println("item = " + item);
                        if (i == 0) {
                            // indexOf > 0 skips a '(' at position 0, which would leave an empty
                            // name, so such an item is upper-cased whole.
                            if (item.indexOf("(") > 0) {
                                videoInfo = item.substring(0, item.indexOf("(")).toUpperCase();
                            }
                            else {
                                videoInfo = item.toUpperCase();
                            }
                            if (videoInfo.length() == 0) {
                                videoInfo = item;
                            }
                        } else {
                            if (item.contains("tbr") || item.contains("tbc") || item.contains("tbn") || item.contains("SAR") || item.contains("DAR")) {
                                videoInfo = videoInfo + "";
                            } else {
                                videoInfo = videoInfo + "," + item;
                            }
                        }

                        i++;
                    }

                }


                if (rotation.length()>0){
                    // A rotate tag of 90 appends ', Rotation: 90°'.
                    videoInfo = videoInfo + ", Rotation: " + rotation + "°";

                }

                if (displayRotation.length()>0){
                    videoInfo = videoInfo + ", DisplayMatrix: " + displayRotation + "°";

                }



                //format audio info
                if (audioInfo.length()==0) {
                    // Fallback when no 'Audio: ' text was matched: take the rest of the 'Stream
                    // #0:1' line, add a trailing '|' as the end marker, then cut out what follows
                    // 'Audio: '.
                    audioInfo = Utils.extractBetween(ffmpegOutput, "Stream #0:1", "|");

                    if (audioInfo.length()==0) {
                        audioInfo = Utils.extractBetween(ffmpegOutput, "Stream #0:1", "|");
                    }
                    audioInfo += "|";
                    audioInfo = Utils.extractBetween(audioInfo, "Audio: ", "|");
                }
                //remove (default)
                audioInfo = audioInfo.replace("(default)", "");
                // Same first-token rule as the video info, but every later token is kept, so 'dts
                // (DTS_96/24), 48000 Hz, stereo, fltp, 1536 kb/s' becomes 'DTS , 48000 Hz, stereo,
                // fltp, 1536 kb/s'.
                if(audioInfo.length()>0){

                    String[] temp = audioInfo.split(",");
                    int i = 0;
                    for (String item : temp) {
                        System.out.println("item = " + item);
                        if (i == 0) {
                            if (item.indexOf("(") > 0) {
                                audioInfo = item.substring(0, item.indexOf("(")).toUpperCase();
                            }
                            else {
                                audioInfo = item.toUpperCase();
                            }
                            if (audioInfo.length() == 0) {
                                audioInfo = item;
                            }
                        } else {
                            audioInfo = audioInfo + "," + item;
                        }
                        i++;
                    }

                }


                // Works on the formatted audio info: the sample rate is the text from the first
                // comma to ' Hz', here ' 48000', and channels is the token after 'Hz, ', here
                // 'stereo'.
                sampleRate = Utils.extractBetween(audioInfo, "," , " Hz");

                channels = Utils.extractBetween(audioInfo, "Hz, " , ",");

                // The bitrate is found by the sample-format token before it, trying s16, fltp and
                // s16p in turn; in the example 'fltp, ' yields '1536', stored as '1536kb/s'. Any
                // other sample format leaves it empty.
                audioBitrate = Utils.extractBetween(audioInfo,"s16, ", " kb/s");
                if (audioBitrate.length()==0){
                    audioBitrate = Utils.extractBetween(audioInfo,"fltp, ", " kb/s");
                }
                if (audioBitrate.length()==0){
                    audioBitrate = Utils.extractBetween(audioInfo,"s16p, ", " kb/s");
                }
                if (audioBitrate.length()>0) {
                    audioBitrate = audioBitrate + "kb/s" ;
                }

                String metadataHeader = Utils.extractBetween(ffmpegOutput, "Metadata", "|");

                // Each tag is looked up with its lower-case key and then its upper-case key; the
                // padding spaces are part of the key, so a line with different spacing is not
                // matched.
                if (metadataHeader.length() > 0){
                    hasMetadata = true;
                    // Retrieve metadata if it exists.
                    title = Utils.extractBetween(ffmpegOutput, "title           : ", "|");
                    if (title.length() == 0){
                        title = Utils.extractBetween(ffmpegOutput, "TITLE           : ", "|");
                    }

                    genre = Utils.extractBetween(ffmpegOutput, "genre           : ", "|");
                    if (genre.length() == 0){
                        genre = Utils.extractBetween(ffmpegOutput, "GENRE           : ", "|");
                    }

                    album = Utils.extractBetween(ffmpegOutput, "album           : ", "|");
                    if (album.length() == 0){
                        album = Utils.extractBetween(ffmpegOutput, "ALBUM           : ", "|");
                    }

                    track = Utils.extractBetween(ffmpegOutput, "track           : ", "|");
                    if (track.length() == 0){
                        track = Utils.extractBetween(ffmpegOutput, "TRACK           : ", "|");
                    }

                    artist = Utils.extractBetween(ffmpegOutput, "artist          : ", "|");
                    if (artist.length() == 0){
                        artist = Utils.extractBetween(ffmpegOutput, "ARTIST          : ", "|");
                    }

                    date = Utils.extractBetween(ffmpegOutput, "date            : ", "|");
                    if (date.length() == 0){
                        date = Utils.extractBetween(ffmpegOutput, "DATE            : ", "|");
                    }
                }


            }

            Log.d(tag,ffmpegOutput);
            Log.d(tag,"retrieveVideoInfo Finished");

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
