/*
 * Lets the user take or pick a photo, stores it in the temporary file IMGtemp.jpg obtained from
 * UtilityFoto, then finishes with a result for the caller. The camera writes straight into that
 * file, while a gallery pick is decoded and saved into it. Success returns RESULT_OK with "result"
 * set to "11" after a media scan of the file; cancelling returns RESULT_CANCELED.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FotoActivity extends Activity{

	
	public File fototemporanea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_foto);
		
		fototemporanea = UtilityFoto.leggiFile(getContext(),"IMGtemp.jpg");
		
	}
	
	/**
	 * Broadcasts a media scan request for the file so the system gallery picks up the new image.
	 */
	public void aggiornaGalleria(){
	
		Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
	    Uri contentUri = Uri.fromFile(fototemporanea);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	    
	    
	}
	
	public void annullaFoto(View v){
		
		Intent returnIntent = new Intent();
		
		this.setResult(Activity.RESULT_CANCELED, returnIntent);
    	
		this.finish();
		
	}
	
	public void fotoGalleria(View v){
		
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fototemporanea));
		startActivityForResult(i, 2);

		
	}
	
	/**
	 * Request code 1 marks the camera result in onActivityResult; without a file the camera is not
	 * launched and a toast is shown instead.
	 */
	public void scattaFoto(View v){
		
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if(fototemporanea != null){
			
			Uri fileUri = Uri.fromFile(fototemporanea);
			System.out.println("Foto uri  " + fileUri);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(takePictureIntent, 1);
		}
		else {
			
			Toast.makeText(getContext(), "Errore nel file",Toast.LENGTH_SHORT).show();
		}
		
	}
	
	       
	/**
	 * Request code 1 is the camera and 2 the gallery pick; on either path the activity finishes
	 * after setting its result.
	 */
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);


		if (requestcode == 1) {

			Intent returnIntent = new Intent();
			if (resultcode == RESULT_OK) {

				aggiornaGalleria();
				
				System.out.println("Foto file  " +fototemporanea.getName());

				returnIntent.putExtra("result", "11");
				setResult(Activity.RESULT_OK, returnIntent);

			}
			if (resultcode == RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED, returnIntent);
			}

			finish();

		}
		
		else if (requestcode == 2) {

			Intent returnIntent = new Intent();
			if (resultcode == RESULT_OK) {
				
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// The path comes from the MediaStore DATA column; it stays null when the cursor is
				// null, is empty or lacks that column.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				String filePath = null;
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) filePath = cursor.getString(columnIndex);
					cursor.close();
				}

				Bitmap foto = BitmapFactory.decodeFile(filePath);
				// a document or cloud provider has no file path: the image is read from its stream
				if (foto == null) {
					try (InputStream flusso = getContentResolver().openInputStream(selectedImage)) {
						foto = BitmapFactory.decodeStream(flusso);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// If no bitmap could be decoded, no result is set here, so when finish runs the
				// caller receives the default RESULT_CANCELED.
				if (foto != null && fototemporanea != null) {

					// Overwrites the temporary file with the picked image before the media scan.
					UtilityFoto.SalvaFoto(foto, fototemporanea);
					aggiornaGalleria();
					
					
					System.out.println("Foto file  " +fototemporanea.getName());

					returnIntent.putExtra("result", "11");
					setResult(Activity.RESULT_OK, returnIntent);

				}

			}
			if (resultcode == RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED, returnIntent);
			}

			finish();

		}
	}	
	
	
	/**
	 * Parent activity when this one runs embedded, otherwise this activity.
	 */
	private Context getContext() {
		Context context;
		if (this.getParent() != null)
			context = this.getParent();
		else
			context = this;

		return context;
	}
}
