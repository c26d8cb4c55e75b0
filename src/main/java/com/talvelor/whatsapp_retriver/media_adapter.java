/*
 * Binds a list of local files into grid cells. Each cell shows a Glide thumbnail, badges chosen
 * from the file's extension, a share button and two gestures. Share and open both turn the path
 * into a FileProvider content URI under the authority made of the package name plus ".provider",
 * and then hand it to another app with a read grant. A tap goes through show, which may count taps
 * against the static fields of Start_screen before opening the file. It then passes the path to
 * openFile through the pth field. A long press asks for confirmation, then deletes the file from
 * storage and from filesList.
 */
package com.talvelor.whatsapp_retriver;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.ArrayList;

public class media_adapter extends RecyclerView.Adapter<media_adapter.FileHolder> {

    private Context mContext;
    /**
     * Held by reference from the caller and changed in place when a file is deleted, so the
     * caller's list shrinks as well.
     */
    private ArrayList<File> filesList;
    RelativeLayout relativeLayout;
    /**
     * Progress overlay, recreated on every tap inside show's listener.
     */
    KProgressHUD dialog;
    /**
     * Path of the most recently tapped file, written inside show's listener immediately before
     * openFile reads it.
     */
    String pth;

    /**
     * Implemented by mediaFragment; each method receives the adapter position of a row.
     */
    public interface ClickAdapterListener {
        void onRowClicked(int position);

        void onRowLongClicked(int position);
    }

    public media_adapter(ArrayList<File> filesList, Context mContext) {
        this.mContext = mContext;
        this.filesList = filesList;
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_media, viewGroup, false);
        relativeLayout = viewGroup.findViewById(R.id.relativeLmayout);
        return new FileHolder(v);
    }

    @Override
    public void onBindViewHolder(FileHolder fileHolder, int i) {
        // The holder's current adapter position is read here instead of the parameter i; the
        // delete handlers below still use i.
        final File file = filesList.get(fileHolder.getAdapterPosition());

        fileHolder.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // FileProvider throws IllegalArgumentException for a file outside its
                    // configured paths; the catch below then only prints the stack trace.
                    Uri fileURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);

                    // Example: a path ending in "/clip.mp4" gives the extension "mp4" and the type
                    // "video/mp4"; an unknown extension gives a null type.
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                    // Without this read grant, the receiving app could not open the content URI.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(shareIntent, "Share using"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each badge is set independently on every bind, so a recycled cell never keeps a badge
        // from a previous file; the endsWith checks are case-sensitive, so ".MP4" gets no video
        // badge.
        if (file.getAbsolutePath().endsWith(".mp4")) {
            fileHolder.video_View.setVisibility(View.VISIBLE);
        } else {
            fileHolder.video_View.setVisibility(View.INVISIBLE);
        }
        if (file.getAbsolutePath().endsWith(".mp3")) {
            fileHolder.audio_View.setVisibility(View.VISIBLE);
        } else {
            fileHolder.audio_View.setVisibility(View.INVISIBLE);
        }
        if (file.getAbsolutePath().endsWith(".pdf")) {
            fileHolder.pdf_View.setVisibility(View.VISIBLE);
        } else {
            fileHolder.pdf_View.setVisibility(View.INVISIBLE);
        }
        // Known media types hide the generic badge and everything else shows it; both branches
        // otherwise load the same thumbnail and attach the same handlers.
        if (file.getAbsolutePath().endsWith(".mp4") || file.getAbsolutePath().endsWith(".mp3") || file.getAbsolutePath().endsWith(".pdf") || file.getAbsolutePath().endsWith(".jpg") || file.getAbsolutePath().endsWith(".jpeg") || file.getAbsolutePath().endsWith(".webp")) {
            fileHolder.file_View.setVisibility(View.INVISIBLE);
            Log.e("fdf", file.getAbsolutePath());

            // centerCrop fills the cell; Glide loads the thumbnail asynchronously, straight from
            // the file path.
            Glide.with(mContext).load(file.getAbsolutePath()).apply(new RequestOptions().centerCrop()).into(fileHolder.imageView);
            // Type 1 chooses the branch of show that opens the file; any other type only closes
            // the progress overlay.
            fileHolder.imageView.setOnClickListener(show(file, 1));

            fileHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(mContext);

                    alertdialogBuilder.setMessage("Do you want to delete selected media file ? This can not be undone!");
                    // Back and outside taps do not dismiss this dialog, so only Yes or No closes
                    // it.
                    alertdialogBuilder.setCancelable(false);
                    alertdialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //delete from internal/external storage
                            File fdelete = new File(filesList.get(i).getAbsolutePath());
                            // The list entry is removed only when the file is gone.
                            if (!fdelete.delete() && fdelete.exists()) {
                                // The file is left in the list when delete() failed and the file
                                // still exists; a file that is already gone is removed from the
                                // list anyway.
                                return;
                            }
                            //delete from array
                            filesList.remove(i);
                            // i is the position captured at bind time, and notifyItemRangeChanged
                            // rebinds every later row so that their captured indices move down by
                            // one with the list.
                            notifyItemRemoved(i);
                            notifyItemRangeChanged(i, filesList.size());
                        }
                    });

                    alertdialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog d1 = alertdialogBuilder.create();
                    d1.show();
                    return true;
                }
            });

        } else {
            // Any extension outside the six listed above shows the generic file badge; the
            // thumbnail, tap and long-press handling are the same as in the other branch.
            fileHolder.file_View.setVisibility(View.VISIBLE);
            Log.e("fdf", file.getAbsolutePath());

            Glide.with(mContext).load(file.getAbsolutePath()).apply(new RequestOptions().centerCrop()).into(fileHolder.imageView);
            fileHolder.imageView.setOnClickListener(show(file, 1));

            fileHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(mContext);
                    alertdialogBuilder.setMessage("Do you want to delete selected media file ? This can not be undone!");
                    alertdialogBuilder.setCancelable(false);
                    alertdialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //delete from internal/external storage
                            File fdelete = new File(filesList.get(i).getAbsolutePath());
                            // The list entry is removed only when the file is gone.
                            if (!fdelete.delete() && fdelete.exists()) {
                                // When delete() fails and the file still exists, the row stays,
                                // exactly as in the branch above.
                                return;
                            }
                            //delete from array
                            filesList.remove(i);
                            notifyItemRemoved(i);
                            // Rebinding the rows after i keeps each row's captured index in line
                            // with the shortened list.
                            notifyItemRangeChanged(i, filesList.size());
                        }
                    });

                    alertdialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog d1 = alertdialogBuilder.create();
                    d1.show();
                    return true;
                }
            });
        }
    }

    /**
     * Builds the tap listener for one file. The Runnable's run() is called directly, so its whole
     * body runs at once on the UI thread inside onClick, with no delay or second thread. The
     * overlay is shown and then dismissed before the file opens.
     */
    private View.OnClickListener show(final File file, final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = KProgressHUD.create(mContext)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f);


                new Runnable() {
                    @Override
                    public void run() {

                        dialog.show();

                        if (type == 1) {
                            // When Start_screen.ads is false, the file opens at once and no taps
                            // are counted.
                            if (!Start_screen.ads) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                pth = String.valueOf(file);
                                openFile();

                            } else {
                                // A counted tap: example with counter 3 and increment starting at
                                // 1. The first two taps fail this test and raise increment to 2
                                // and then 3 in the else branch. The third tap matches, and if an
                                // ad is loaded it is shown and increment goes back to 1.
                                if (Start_screen.counter == Start_screen.increment) {
                                    // The branch is picked by comparing Start_screen.adtype with
                                    // two fixed strings.
                                    if (Start_screen.adtype.equals("facebook")) {
                                        if (Start_screen.interstitialAd.isAdLoaded()) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            pth = String.valueOf(file);
                                            // The file is opened first and the interstitial is
                                            // shown after it.
                                            openFile();


                                            // Resetting to 1 restarts the count of taps until the
                                            // next ad.
                                            Start_screen.increment = 1;
                                            Start_screen.interstitialAd.show();

                                        } else {
                                            // No ad is loaded, so increment is not reset and still
                                            // equals counter; the next tap tries to show an ad
                                            // again.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            pth = String.valueOf(file);
                                            openFile();


                                        }
                                    } else if (Start_screen.adtype.equals("admob")) {
                                        if (Start_screen.ginterstitialAd.isLoaded()) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            pth = String.valueOf(file);
                                            openFile();



                                            Start_screen.increment = 1;
                                            Start_screen.ginterstitialAd.show();

                                        } else {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            pth = String.valueOf(file);
                                            openFile();


                                        }
                                    }


                                } else {
                                    // Each tap that is not an ad turn moves increment one step
                                    // closer to counter.
                                    Start_screen.increment = Start_screen.increment + 1;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    pth = String.valueOf(file);
                                    openFile();


                                }
                            }


                        } else {
                            // For any type other than 1, the overlay is closed and nothing is
                            // opened.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        }


                    }
                }.run();
            }
        };
    }

    /**
     * Opens pth in an external viewer, so pth must be set first, as show's listener does.
     */
    private void openFile() {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Takes the text after the last dot: "a.b.jpg" gives "jpg"; a path with no dot gives
        // lastIndexOf -1 and so the whole path.
        String ext = pth.substring(pth.lastIndexOf(".") + 1);
        String type = mime.getMimeTypeFromExtension(ext);
        try {
            // The authority must match the FileProvider used for sharing; only
            // ActivityNotFoundException is caught below.
            Uri fileURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(pth));
            intent.setDataAndType(fileURI, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles this URI and MIME type.
            Toast.makeText(mContext, "No Application Found!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Holds the thumbnail, the share button and the four type badges, looked up once per inflated
     * cell.
     */
    static class FileHolder extends RecyclerView.ViewHolder {

        ImageView imageView, btn_share, video_View, audio_View, pdf_View, file_View;

        FileHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imagem);
            btn_share = itemView.findViewById(R.id.sharem);
            video_View = itemView.findViewById(R.id.imageView31);
            audio_View = itemView.findViewById(R.id.iim1);
            pdf_View = itemView.findViewById(R.id.iim2);
            file_View = itemView.findViewById(R.id.iim3);

        }
    }


}
